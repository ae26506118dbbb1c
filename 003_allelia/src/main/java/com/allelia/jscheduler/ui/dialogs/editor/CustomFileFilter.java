package com.allelia.jscheduler.ui.dialogs.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** 
 * File filter
 */
public class CustomFileFilter extends FileFilter {
	
	private String ext[];
	private String description;

	public CustomFileFilter(String[] ext, String description)
	{
		super();
		this.ext=ext;
		this.description=description;
	}

  ///////////////////////////////////////////////////////////////////////////
  /// FileFilter implementation
  ///////////////////////////////////////////////////////////////////////////

	/**
	 * Whether the given file is accepted by this filter.
	 */
  public boolean accept(File file)
	{
		// Directories are always accepted so the chooser can still open them.
		if (file.isDirectory()) return true;

		String name = file.getName();
		
		// Find the filename extension
		int i = name.lastIndexOf('.');
		// A name ending in a dot, e.g. "report.", counts as having no extension and is rejected.
		if (i == name.length() - 1) {
			name = name.substring(0, name.length() - 1);
			i = -1;
		}

		if (i != -1) {
			String suffix = name.substring(i + 1);
			boolean accepted = false;
			for (i = 0; i < ext.length; i++) {
				// Exact, case-sensitive match without the dot: "txt" accepts "a.txt" but not
				// "a.TXT".
				if (ext[i].equals(suffix)) {
					accepted = true;
					break;
				}
			}
			return accepted;
		}
		// Names with no dot are rejected.
		return false;
	}

	/** 
	 * Returns the human readable description of this filter. For
   * example: "JPEG and GIF Image Files (*.jpg, *.gif)"
	 */     
	public String getDescription() 
	{ 
		return description;
	}
};
