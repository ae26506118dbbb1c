/*
 * Reads and writes plain text on the system clipboard through the AWT toolkit. Any failure is
 * rethrown as a plain Exception that names the method and copies the original stack trace. main
 * saves the current text, writes and prints a test string, then writes the saved text back.
 */
package com.allelia.jscheduler.common.util;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ClipBoard {
	
	public static void setClipboard(String str) throws Exception {
		
		try {
			
			StringSelection ss = new StringSelection(str);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
			
		}catch(Exception ex) {
			
			Exception ex1 = new Exception("An exception occurred in [ClipBoard.setClipboard] method. "+ex.getLocalizedMessage());
			// The original exception is not chained as a cause, so only its message and stack
			// frames survive.
			ex1.setStackTrace(ex.getStackTrace());
			
			throw ex1;
		}
	}
	
	public static String getClipboard() throws Exception {
		
		try {
		
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			
			if(t == null) return "";
			
			if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				
				// Text is trimmed, so leading and trailing whitespace is lost.
				String text = ((String)t.getTransferData(DataFlavor.stringFlavor)).trim();
				
				return text;
			}else {
				
				return "";
			}
			
		}catch(Exception ex) {
			
			Exception ex1 = new Exception("An exception occurred in [ClipBoard.getClipboard] method. "+ex.getLocalizedMessage());
			ex1.setStackTrace(ex.getStackTrace());
			
			throw ex1;
		}
	}
	
	public static void main(String[] args)throws Exception {
		
		String oclip = getClipboard();
		
		System.out.println(oclip);
		
		setClipboard("Clipboard set/get test!!!");
		
		System.out.println(getClipboard());
		
		// Non-text contents were read as "", so that is what gets restored.
		setClipboard(oclip);
	}

}
