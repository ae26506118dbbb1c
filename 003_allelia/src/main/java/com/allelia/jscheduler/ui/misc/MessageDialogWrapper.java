/*
 * Shows a JOptionPane message, first inserting newlines at whitespace so that messages over 60
 * characters wrap; a null message shows no dialog, and a null title becomes "Message".
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageDialogWrapper {

	public static void showMessageDialog(Component parent, String message, String title, int messageType) 
	{
		if(message == null) return;
		
		if(title == null) title = "Message";
		
		if (message.length() > 60) {
			StringBuffer sb = new StringBuffer();
			int len = message.length();
			int linesize = 0;
			for (int i = 0; i < len; i++) {
				char c = message.charAt(i);
				sb.append(c);
				if (Character.isWhitespace(c)) {
					// Look ahead for next whitespace
					int j;
					for (j = i + 1; j < len && !Character.isWhitespace(message.charAt(j)); j++) {
					}
					// Breaks after this whitespace if the line so far plus the next word passes
					// 60, e.g. 55 + 9 = 64; the last word never causes a break.
					if (j < len && linesize + j - i > 60) {
						sb.append('\n');
						linesize = 0;
					}
				}
				linesize++;
			}
			message = sb.toString();
		}
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}
}
