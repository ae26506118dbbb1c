/*
 * Chooses and opens the job database at startup: it loads the last database recorded in settings,
 * falling back to DefaultJobDB.dat in the working directory and recording that file in settings.
 * When neither exists, it creates a new database under a free file name with one folder. Then, if
 * the GUI is enabled, it offers to import the user's crontab jobs and shows the import results.
 */
package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.importers.cron.CronJobImporter;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.dialogs.importers.CronImporterDialog;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;

import java.io.File;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * <p>Title: JScheduler</p>
 *
 */

final class StartUpDataLoader {

  private static final String RES_PREFIX = "StartUpDataLoader.";
  private static final String DEFAULT_JOBDB_FILENAME = "DefaultJobDB";

  public static final String DEFAULT_FOLDER_NAME = "Job Folder";

  private UIController ctrl;

  private Business business;

  public StartUpDataLoader(UIController ctrl) {
    this.ctrl = ctrl;
    business = ctrl.getBusiness();
  }

  void loadData() throws SchedException {
    URI lastDB = business.getSettings().getLastJobDb();
    if (lastDB == null) {
      File defaultDB = new File(DEFAULT_JOBDB_FILENAME + ".dat");
      if (defaultDB.exists()) {
        lastDB = defaultDB.toURI();
        business.getSettings().setLastJobDb(lastDB);
      }
    }

    if (lastDB != null) {
      business.getJobDb().load(lastDB, true);
    }
    else {
      // Only reached when no database file was recorded or found, so DefaultJobDB.dat is normally
      // still free when generateDbFileName runs.
      createDefaultJobDb();

      // A new JobDb has been created
      if (!business.isGUIDisabled()) {
        importCrontabs();
      }
    }
  }

  private void createDefaultJobDb() throws SchedException {
    createJobDb();
    createFolder(DEFAULT_FOLDER_NAME);
  }

  private void createJobDb() throws SchedException {
    File file = generateDbFileName();
    business.getJobDb().create(file.toURI());
  }

  /**
   * Tries DefaultJobDB.dat first, then DefaultJobDB0.dat, DefaultJobDB1.dat and so on; for
   * example, if DefaultJobDB.dat and DefaultJobDB0.dat both exist, the loop ends and returns
   * DefaultJobDB1.dat.
   */
  private File generateDbFileName() {
    String fileName;
    File file = new File(DEFAULT_JOBDB_FILENAME + ".dat");
    int i = 0;
    while (file.exists()) {
      fileName = DEFAULT_JOBDB_FILENAME + i + ".dat";
      file = new File(fileName);
      ++i;
    }
    return file;
  }

  private void createFolder(String folderName) throws SchedException {
    Folder folder = new Folder(folderName, folderName);
    business.getJobDb().createFolder(folder);
  }

  private void importCrontabs() throws SchedException {
    File crontabsDir = CronJobImporter.getUserCrontabsDir();
    File passwdFile = CronJobImporter.getPasswdFile();
    // Nothing is imported when no crontabs directory is found or the user declines the offer.
    if (crontabsDir == null || !userConfirmedImport(crontabsDir)) {
      return;
    }
    CronJobImporter importer = new CronJobImporter(
        business, crontabsDir, passwdFile,
        "Cron jobs for {1}",
        "Cron jobs for user \"{1}\" imported from \"{0}\" file.",
        "Cron job #{0}", ""
        );
    importer.importJobs();

    (new CronImporterDialog.CronImporterResultsDialog(ctrl.getMainFrame()))
        .showResults(importer);
  }

  /**
   * Only YES_OPTION counts as consent; any other answer returns false.
   */
  private boolean userConfirmedImport(File user_crontab_dir) {
    String msg = Resources.get(RES_PREFIX + "offerToImportCronJobs",
                               user_crontab_dir.toString());
    int confirm = CustomOptionPane.showConfirmDialog(
        ctrl.getMainFrame(), msg,
        Resources.get("Global.popup_title"),
        JOptionPane.YES_NO_OPTION);
    return (confirm == JOptionPane.YES_OPTION);
  }
}
