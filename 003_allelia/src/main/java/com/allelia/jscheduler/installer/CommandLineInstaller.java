/*
 * Installs the scheduler from the command line through IzPack, or starts the IzPack GUI installer
 * when no arguments are given. For the console path, main checks the help flags, requires "nogui"
 * as the first argument, then prepares and verifies the target directory and resolves its
 * canonical path. With exactly five arguments it also writes an encrypted license file. It then
 * writes an automated-installation XML descriptor to a temp file and hands its path to IzPack's
 * AutomatedInstaller by reflection. Every failure prints a message and returns rather than
 * throwing.
 */
package com.allelia.jscheduler.installer;

import com.oblalio.license.RecordCipher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * ====================================================================================
 *	"CommandLineInstaller.java"  -  IzPack standalone installer
 * ------------------------------------------------------------------------------------
 * 	Key words:	standalone installer, console installer
 * ====================================================================================
 *
 * PROCESSING in application:
 * 1. "Command line installation" of application.
 *
 * DESCRIPTION
 * This class is "Command line installer" that allows to install IzPack packages from
 * command line, without any graphical interface, or starts the GUI installer when
 * no parameters are given.
 */
public class CommandLineInstaller{

    /**
     * Folder name placed under the JVM's working directory ("user.dir") when no installation_dir
     * argument is given.
     */
    public static final String DEFAULT_FOLDER = "24x7_Scheduler";
    public final static String LICENSE_REMINDER = "IMPORTANT: For license terms and conditions read LICENSE.TXT file.";
    public final static String NOGUI = "nogui";
    /**
     * Any argument whose trimmed text starts with one of these prints USAGE. The help check runs
     * before the nogui check, so "nogui -h" prints help too.
     */
    public final static String HELP[] = new String[]{"--help","-h","/?","-?"};
    public final static String USAGE = "\nUsage: setup [" + NOGUI + " [installation_dir [company_name user_name license_key]]\n" +
    "  " + NOGUI + " - for console mode installation\n" +
    "  installation_dir - where to install ('./" + DEFAULT_FOLDER + "' by default)\n" +
    "  company_name - your business name (if installing for personal use, specify 'none')\n" +
    "  user_name - your name\n" +
    "  license_key - your license key\n\n" +
    "Note: if 'company', 'name' and 'license' are not specified, the software will be installed in 30-day trial mode.\n";

    public final static String ERROR_INCORRECT_PARAMETERS = "ERROR: Incorrect command line parameters!";
    public final static String INFO_NOGUI_INSTALL = "\nINFO: Running console mode installer.";
    public final static String INFO_GUI_INSTALL = "\nINFO: Running GUI installer.\n" +
    		"If your system is console-based and doesn't support graphical interface, use '" + NOGUI + "' command line parameter for text-only mode.";
    public final static String INFO_NOGUI_NOINSTALLPATH = "INFO: Missing installation_dir parameter. Installing to default directory.";
    public final static String ERROR_TARGET_DIR_INCORRECT = "ERROR: Target directory has read-only access or could not be created: \"{0}\"";
    public final static String ERROR_SAVE_LICENSE = "ERROR: Unable to create license file in target directory \"{0}\"";
    public final static String INFO_INSTALL_TO = "INFO: Installing into: \"{0}\"";
    public final static String INFO_TEMP_DIR = "INFO: Using TEMP directory: \"{0}\"";
    public final static String ERROR_NO_TEMP_DIR = "ERROR: Cannot access TEMP directory. Installation aborted!";
    public final static String ERROR_INSTALL_DIR_INCORRECT = "ERROR: Install path \"{0}\" is incorrect.";
    public final static String ERROR_CANNOT_LOAD_INSTALLER = "ERROR: Cannot load installer!";
    public final static String ERROR_CANNOT_START_GUI_INSTALLER = "ERROR: Cannot start GUI installer! Check X Windows is started.";
    public final static String ERROR_INVALID_LICENSE = "ERROR: Invalid license key! Installation aborted";
    

    /**
     * There are three outcomes: no arguments starts the GUI, a help flag prints usage, and "nogui"
     * first starts the console install; any other arguments print an error with the usage text.
     */
    public static void main(String[] args) {
    	// when running w/o parameters, we assume we want to install, but GUI may not be present
    	if (args.length > 0) {
        	for (int i = 0; i < HELP.length; i++) {
        		if(getParamIndex(args, HELP[i]) != -1){
                    System.out.println(USAGE);
                    return;
        		}
        	}
    		// getParamIndex returns the first match, so "nogui" counts only when args[0] starts
    		// with it; "x nogui" yields 1 and falls to the error branch.
    		if (getParamIndex(args, NOGUI) == 0) {
                System.out.println(INFO_NOGUI_INSTALL);
                System.out.println(LICENSE_REMINDER);
                File installDir;

                if (args.length < 2) {
                	installDir = new File(System.getProperty("user.dir"), DEFAULT_FOLDER);
                	System.out.println(INFO_NOGUI_NOINSTALLPATH);
                } else {
                	installDir = new File(args[1]);
                }

                // The directory passes if it already exists or mkdirs creates it, and it must also
                // be writable; a plain file at that path fails the isDirectory test and the mkdirs
                // call.
                if(!(installDir.isDirectory() || installDir.mkdirs()) || !installDir.canWrite()) {
                    System.out.println(formatString(ERROR_TARGET_DIR_INCORRECT,installDir.toString()));
                    return;
                }

                String targetDir;
				try {
					// The canonical path resolves relative and ".." parts, so "./inst" under
					// /home/u becomes "/home/u/inst". This form goes both into the messages and
					// into the XML descriptor.
					targetDir = installDir.getCanonicalPath();
				} catch (IOException e) {
                    System.out.println(formatString(ERROR_INSTALL_DIR_INCORRECT,installDir.toString()));
					return;
				}
                System.out.println(formatString(INFO_INSTALL_TO,targetDir));
                
                // Only exactly five arguments write a license; with three, four or more than five
                // the key arguments are ignored and installation continues without a license file.
                if (args.length == 5) {
                	// we have a license key to put into installation area
                	System.out.println("INFO: Company: " + args[2]);
                	System.out.println("INFO: User: " + args[3]);
                	System.out.println("INFO: License: " + args[4]);
                	File license;
                	
                	try {
						// The joined key is license, user and company, in that order, separated by
						// "||". For arguments "nogui d Co Bob K1" the bytes are "K1||Bob||Co" in
						// UTF-8.
						byte[] keys = args[4].concat("||").concat(args[3]).concat("||").concat(args[2]).getBytes("UTF-8");
						keys = RecordCipher.getInstance().encrypt(keys);
						// The file is named "license" with no extension and sits directly in the
						// canonical install directory; an existing file of that name is
						// overwritten.
						license = new File(installDir.getCanonicalPath().concat(System.getProperty("file.separator")).concat("license"));
						FileOutputStream out = new FileOutputStream(license);
						out.write(keys);						
						out.close();

					} catch (IOException e) {
						System.out.println(formatString(ERROR_SAVE_LICENSE,installDir.toString()));
						return;
					}
                }
	
	                try {
		                System.out.println(formatString(INFO_TEMP_DIR,System.getProperty("java.io.tmpdir")));
	                    // Failures here and in the descriptor writes below reach the outer
	                    // IOException handler, which reports them all as a TEMP directory problem.
	                    File autoInstallDesc = File.createTempFile("autoinstall","xml");
	                    // The install path is escaped for XML with the ampersand replaced first,
	                    // so the entities added after it are not escaped again. For example,
	                    // "C:\A&B<1>" becomes "C:\A&amp;B&lt;1&gt;".
	                    String strInstallFile =
	                    "<AutomatedInstallation langpack=\"eng\">\n" +
	                    "  <com.izforge.izpack.panels.HelloPanel/>\n" +
	                    "  <com.izforge.izpack.panels.TargetPanel>\n" +
	                    "    <installpath>" + targetDir.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</installpath>\n" +
	                    "  </com.izforge.izpack.panels.TargetPanel>\n" +
	                    "  <com.izforge.izpack.panels.PacksPanel>\n" +
	                    "    <pack index=\"0\" name=\"Scheduler\" selected=\"true\">\n" +
	                    "\t\t<description>The core files</description>\n" +
	                    "\t\t<fileset dir=\".\" targetdir=\"$INSTALL_PATH\" includes=\"**/**\" excludes=\"install/image.gif,install/*.xml,install/startup.txt,install/*.dat,*.pdf\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/agent.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/agent_zos.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/master.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/master_zos.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/uninstall.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/help.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/cons.sh\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/auth.pl\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/rcontrol.pl\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/runner.pl\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/runas.pl\" stage=\"never\"/>\n" +
	                    "\t\t<executable targetfile=\"$INSTALL_PATH/user.pl\" stage=\"never\"/>\n" +
	                    "\t</pack>\n" +
	                    "\t<pack index=\"1\" name=\"Documentation\" selected=\"true\">\n" +
	                    "\t\t<description>The documentation files</description>\n" +
	                    "\t\t<fileset dir=\".\" targetdir=\"$INSTALL_PATH\" includes=\"**/*.pdf\"/>\n" +
	                    "\t</pack>\n" +
	                    "  </com.izforge.izpack.panels.PacksPanel>\n" +
	                    "  <com.izforge.izpack.panels.InstallPanel/>\n" +
	                    "</AutomatedInstallation>";
	                    

	                    OutputStreamWriter os = new OutputStreamWriter( new FileOutputStream(autoInstallDesc) , "UTF-8");
	                    BufferedWriter dos = new BufferedWriter(os);
	                    try {
	                        dos.write(strInstallFile);
	                    } finally {
	                        // Closing in finally flushes the buffered writer before the installer
	                        // reads the file, and closes it even when the write throws.
	                        dos.close();
	                    }
	                    
	                    try {
	                        // The installer is loaded by name, so a missing IzPack class is caught
	                        // here as a Throwable rather than stopping this class. The constructor
	                        // reads the descriptor (absolute path); doInstall() installs and exits.
	                        Class clazz = Class.forName("com.izforge.izpack.installer.AutomatedInstaller");
	                        Constructor c = clazz.getConstructor(new Class[]{String.class});
	                        Object installer = c.newInstance(new Object[]{autoInstallDesc.getAbsolutePath()});
	                        // getDeclaredMethod finds only methods declared on AutomatedInstaller
	                        // itself, including non-public ones, and setAccessible allows calling
	                        // a non-public doInstall.
	                        Method doInstall = clazz.getDeclaredMethod("doInstall", new Class[0]);
	                        doInstall.setAccessible(true);
	                        doInstall.invoke(installer, new Object[0]);
	                    } catch (Throwable t) {
	                        System.out.println(ERROR_CANNOT_LOAD_INSTALLER);
	                        if(t.getMessage() != null) {
	                            System.out.println(t.getMessage());
	                        }
	                        t.printStackTrace();
	                    }
	                } catch (IOException ex) {
	                    System.out.println(ERROR_NO_TEMP_DIR);
	                }
	            } else {
	                System.out.println(ERROR_INCORRECT_PARAMETERS);
	                System.out.println(USAGE);
	            }
		} else {
            System.out.println(INFO_GUI_INSTALL);
            try {
                // The GUI installer is started just by constructing it with its no-argument
                // constructor. Any failure, including a missing class or no display, only prints a
                // message.
                Class clazz = Class.forName("com.izforge.izpack.installer.GUIInstaller");
                clazz.newInstance();
            } catch (Throwable t) {
                System.out.println(ERROR_CANNOT_START_GUI_INSTALLER);
                if(t.getMessage() != null) {
                    System.out.println(t.getMessage());
                }
            }
		}
    }
    
    /**
     * Matching is by prefix after trimming, not by equality: "noguiX" matches "nogui" and "-hx"
     * matches "-h". Returns -1 when no argument matches.
     */
    private static int getParamIndex(String args[], String param){
        for (int i = 0; i < args.length; i++){
        	if(args[i].trim().indexOf(param) == 0) return i;
        }
        return -1;
    }

    /**
     * Wraps the single value in an array for the varargs form. For example, INFO_INSTALL_TO with
     * "/opt/s" yields: INFO: Installing into: "/opt/s".
     */
    private static String formatString(String message, String arg) {
    	return formatString(message, new String[]{arg});
    }

    /**
     * MessageFormat fills {0}. Single quotes in the pattern are treated as quoting, but quotes
     * inside the argument are inserted as is.
     */
    private static String formatString(String message, String[] args) {
    	return MessageFormat.format(message, (Object[]) args);
    }
}
