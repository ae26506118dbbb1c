package com.allelia.jscheduler.business.runner.javascript;

/**
 * The script view of the JavaScript debugger: the VBScript debugger's read-only file view, acting
 * on the JavaScript debugger's file window (Go runs the script as it stands).
 */
class FileTextArea extends com.allelia.jscheduler.business.runner.vbscript.FileTextArea {
	static final long serialVersionUID = 1L;

	FileWindow w;

	FileTextArea(FileWindow fileWindow) {
		super(null);
		w = fileWindow;
	}

	protected void setBreakPoint(int line) {
		w.setBreakPoint(line);
	}

	protected void clearBreakPoint(int line) {
		w.clearBreakPoint(line);
	}

	protected void go() {
		w.run();
	}

	protected void editItemsEnabled(boolean enabled) {
		w.debugGUI.menubar.editItemsEnabled(enabled);
	}
}
