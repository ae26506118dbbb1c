/*
 * Swing file chooser filter: callers add extensions and a description, and accept() passes every
 * directory and each file whose last extension matches one added, ignoring case.
 */
package com.allelia.jscheduler.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions.
 */
public class FileFilterImp extends FileFilter {
    private List extensions = new ArrayList();
    private String description;

    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names without a dot or with only a leading one, as ".cfg"; "a.b.TXT"
        // passes once "txt" has been added.
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
