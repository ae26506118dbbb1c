package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.NamedInt;
import com.allelia.jscheduler.common.util.Resources;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * this may be one more schedule type with move, rename,delete file after job queued
 */
public class SemaphorePtrn implements SchedPtrn {
    /**
     * if set to SEMAPHORE, how to handle semaphore file
     */

    private static final String RES_PREFIX ="SemaphorePtrn.";

    /**
     * leave the semFile alone
     */
    public static final int SEM_FILE_DO_NOTHING = 0;

    /**
     * delete semFile before running the associated job
     */
    public static final int SEM_FILE_DELETE_BEFORE = 1;

    /**
     * delete semFile after running the associated job
     */
    public static final int SEM_FILE_DELETE_AFTER = 2;

    /**
     * move the semFile before running the associated job
     */
    public static final int SEM_FILE_MOVE_BEFORE = 3;

    /**
     * move the semFile after running the associated job
     */
    public static final int SEM_FILE_MOVE_AFTER = 4;

    /**
     * rename the sem  file before running the associated job
     */
    public static final int SEM_FILE_RENAME_BEFORE = 5;

    /**
     * rename the sem file after running the associated job
     */
    public static final int SEM_FILE_RENAME_AFTER = 6;

    /**
     * move and rename the sem files  before running the associated job
     */
    public static final int SEM_FILE_MOVE_RENAME_BEFORE = 7;

    /**
     * move and rename the sem file after running the associated job
     */
    public static final int SEM_FILE_MOVE_RENAME_AFTER = 8;


    /**
     * Entries are in action-value order, so semFile_actions[a] describes action a (0..8). A new
     * action must be appended with the next value. The trailing comma is legal Java.
     */
    public static final NamedInt[] semFile_actions = {
        //										 action    title
        new NamedInt(SEM_FILE_DO_NOTHING, Resources.get(RES_PREFIX+"donothing")),
        new NamedInt(SEM_FILE_DELETE_BEFORE, Resources.get(RES_PREFIX+"deletebefore")),
        new NamedInt(SEM_FILE_DELETE_AFTER, Resources.get(RES_PREFIX+"deleteafter")),
        new NamedInt(SEM_FILE_MOVE_BEFORE, Resources.get(RES_PREFIX+"movebefore")),
        new NamedInt(SEM_FILE_MOVE_AFTER, Resources.get(RES_PREFIX+"moveafter")),
        new NamedInt(SEM_FILE_RENAME_BEFORE, Resources.get(RES_PREFIX+"renamebefore")),
        new NamedInt(SEM_FILE_RENAME_AFTER, Resources.get(RES_PREFIX+"renameafter")),
        new NamedInt(SEM_FILE_MOVE_RENAME_BEFORE, Resources.get(RES_PREFIX+"moverenamebefore")),
        new NamedInt(SEM_FILE_MOVE_RENAME_AFTER, Resources.get(RES_PREFIX+"moverenameafter")),
    };



    /**
     * file name pattern
     */
    private String semFileNamePtrn;

    /**
     * action to be taken on semaphore file
     */
    private int semFilesAction;

    // directory name to receive sem file (for move semFilesActionOp)
    private String moveDir;
    // string used to suffix sem file  (for rename semFilesActionOp)
    private String renameSuffix;
    // poll interval in minutes
    private int pollIntervalMin;
    // the poll size interval
    private int pollSizeIntervalSec;


    /**
     * Defaults are: delete the semaphore file before the run, move target is the JVM's working
     * directory, poll every 1 minute, size-interval 0 seconds. The file pattern stays null until
     * set.
     */
    public SemaphorePtrn() {
        semFileNamePtrn = null;
        // moveDir and renameSuffix keep their defaults even for actions that never use them.
        semFilesAction = SEM_FILE_DELETE_BEFORE;
        moveDir = System.getProperty("user.dir");
        renameSuffix = Resources.get(RES_PREFIX+"renamepattern");
        pollIntervalMin = 1;
        pollSizeIntervalSec = 0;
    }

    /**
     * this is just a clone constructor
     */
    public SemaphorePtrn(SemaphorePtrn other) {
        // Every field is a String or an int, so this copy shares no mutable state with other.
        semFileNamePtrn = other.semFileNamePtrn;
        semFilesAction = other.semFilesAction;
        moveDir = other.moveDir;
        renameSuffix = other.renameSuffix;
        pollIntervalMin = other.pollIntervalMin;
        pollSizeIntervalSec = other.pollSizeIntervalSec;
    }

    /**
     * get directory where sem file will be moved to.
     */
    public String getMoveDir() {
        return moveDir;
    }

    /**
     * set directory where sem file will be moved to.
     */
    public void setMoveDir(String dir) {
        moveDir = dir;
    }

    public int getPollIntervalMin() {
        return pollIntervalMin;
    }

    public void setPollIntervalMin(int pollIntervalMin) {
        this.pollIntervalMin = pollIntervalMin;
    }

    public int getPollSizeIntervalSec() {
        return pollSizeIntervalSec;
    }

    public void setPollSizeIntervalSec(int pollSizeIntervalSec) {
        this.pollSizeIntervalSec = pollSizeIntervalSec;
    }

    public String getSemFileNamePtrn() {
        return semFileNamePtrn;
    }

    public void setSemFileNamePtrn(String semFileNamePtrn) {
        this.semFileNamePtrn = semFileNamePtrn;
    }

    public String getRenameSuffix() {
        return renameSuffix;
    }

    public void setRenameSuffix(String renameSuffix) {
        this.renameSuffix = renameSuffix;
    }

    public int getSemFilesAction() {
        return semFilesAction;
    }

    public void setSemFilesAction(int semFilesAction) {
        this.semFilesAction = semFilesAction;
    }


    /**
     * Returns a new list on each call, so callers may modify it. A null pattern gives an empty
     * list.
     */
    public Collection getParsedFileNames() {
        List list = new Vector();
        if (semFileNamePtrn != null) {
            // Example: " a.txt, ,b.txt ," yields [a.txt, b.txt]. Blank pieces and trailing commas
            // add nothing.
            String[] s1 = semFileNamePtrn.split(","); // split on commas; spaces around names are trimmed below
            for (int i = 0; i < s1.length; i++) {
                String s = s1[i].trim();
                if (s.length() > 0) {
                    list.add(s);
                }
            }
        }
        return list;
    }


    /**
     * a way to describe a schedule pattern
     */
    public String toString() {
        // The pattern is passed unchanged, including null when no pattern has been set.
        return Resources.get("SemaphorePtrn.desc", new String[] {semFileNamePtrn});
    }
}
