/*
 * Console text area for an immediate-evaluation prompt. Text before outputMark is earlier output
 * and the "% " prompt, and text after it is the command being typed. Enter hands that command to
 * the debugger's eval through returnPressed, appends any result and a fresh prompt, and moves the
 * mark to the end. Key handlers keep the caret and deletions from crossing the mark, and Up/Down
 * replay stored commands. The document listener shifts the mark when text changes before it. A
 * popup menu offers Copy, Paste and Select All.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;

import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

public class EvalTextArea extends JTextArea implements KeyListener,
		DocumentListener, ActionListener, PopupMenuListener, MouseListener {
	static final long serialVersionUID = -3918033649601064194L;

	VBScriptDebuggerGUI debugGUI;

	DebuggerPopupMenu popup;

	/**
	 * Non-blank commands in entry order; historyIndex points into it, with history.size() meaning
	 * the empty line after the newest command.
	 */
	private Vector history;

	private int historyIndex = -1;

	/**
	 * Document offset where the editable command begins; the key, paste, write and document
	 * handlers all treat it as the boundary.
	 */
	private int outputMark = 0;

	public void select(int start, int end) {
		super.select(start, end);
	}

	public EvalTextArea(VBScriptDebuggerGUI gui) {
		debugGUI = gui;
		popup = new DebuggerPopupMenu(this, DebuggerPopupMenu.RUN_IMMEDIATE);
		popup.addPopupMenuListener(this);
		addMouseListener(this);
		history = new Vector();
		Document doc = getDocument();
		doc.addDocumentListener(this);
		addKeyListener(this);
		setLineWrap(true);
		setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));

		append("% ");
		// Taking the length after writing the first prompt puts the mark just past "% ", at offset
		// 2.
		outputMark = doc.getLength();
	}

	/**
	 * Evaluates a command in the debugger; the JavaScript debugger's console answers through its own.
	 */
	protected String eval(String cmd) {
		return debugGUI.debugger.eval(cmd);
	}

	/**
	 * The command is the text from the mark to the end. Blank commands are still evaluated but not
	 * stored, and storing a command resets historyIndex to one past the last entry.
	 */
	synchronized void returnPressed() {
		Document doc = getDocument();
		int len = doc.getLength();

		Segment s = new Segment();
		try {
			doc.getText(outputMark, len - outputMark, s);
		} catch (javax.swing.text.BadLocationException e) {
			e.printStackTrace();
		}
		String cmd = s.toString();
		if (cmd.trim().length() > 0) {
			history.addElement(cmd);
			historyIndex = history.size();
		}

		// Only show the result if it is non-empty
		append("\n");
		String result = eval(cmd);
		if (result.length() > 0) {
			append(result);
			append("\n");
		}
		append("% ");
		// Moving the mark after the new prompt leaves the finished command and its output outside
		// the editable region.
		outputMark = doc.getLength();
	}

	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
		// Backspace and Left are swallowed only when the caret sits on the mark, so they never
		// step into the prompt; elsewhere they act normally.
		if ((code == KeyEvent.VK_BACK_SPACE) || (code == KeyEvent.VK_LEFT)) {
			if (outputMark == getCaretPosition()) {
				e.consume();
			}
			return;
		}

		// With the caret inside the command, Home goes to the mark rather than the line start.
		// Shift extends the selection, and Ctrl+Home is left to the default handling.
		if (code == KeyEvent.VK_HOME) {
			int pos = getCaretPosition();
			if (pos == outputMark) {
				e.consume();
			} else if (pos > outputMark && !e.isControlDown()) {
				if (e.isShiftDown()) {
					moveCaretPosition(outputMark);
				} else {
					setCaretPosition(outputMark);
				}
				e.consume();
			}
			return;
		}

		if (code == KeyEvent.VK_ENTER) {
			returnPressed();
			e.consume();
			return;
		}

		// Steps back one command: with two entries and index 2 it shows entry 1. At index 0 the
		// decrement to -1 is undone, so nothing changes.
		if (code == KeyEvent.VK_UP) {
			historyIndex--;

			if (historyIndex >= 0) {
				// Clamps an index left past the end back to the newest entry.
				if (historyIndex >= history.size())
					historyIndex = history.size() - 1;
				if (historyIndex >= 0) {
					String cmd = (String) (history.elementAt(historyIndex));
					int len = getDocument().getLength();
					replaceRange(cmd, outputMark, len);
					int caretPos = outputMark + cmd.length();
					select(caretPos, caretPos);
				} else
					historyIndex++;
			} else {
				historyIndex++;
			}
			e.consume();
			return;
		}

		// Steps forward. Passing the newest entry clears the command and parks the index at
		// history.size(). With no history, it only puts the caret at the mark.
		if (code == KeyEvent.VK_DOWN) {
			int caretPos = outputMark;

			if (history.size() > 0) {
				historyIndex++;

				if (historyIndex < 0) {
					historyIndex = 0;
				}

				int len = getDocument().getLength();

				if (historyIndex < history.size()) {
					String cmd = (String) (history.elementAt(historyIndex));
					replaceRange(cmd, outputMark, len);
					caretPos = outputMark + cmd.length();
				} else {
					historyIndex = history.size();
					replaceRange("", outputMark, len);
				}
			}

			select(caretPos, caretPos);
			e.consume();
		}
	}

	public void keyTyped(KeyEvent e) {
		// A typed backspace is swallowed at the mark. Any other character first moves a caret
		// sitting in the output to the mark, so typing always lands in the command.
		if (e.getKeyChar() == '\010') {
			if (outputMark == getCaretPosition())
				e.consume();
		} else {
			if (getCaretPosition() < outputMark) {
				setCaretPosition(outputMark);
			}
		}
	}

	public synchronized void keyReleased(KeyEvent e) {
	}

	/**
	 * An insert exactly at the mark does not move it in insertUpdate, so the length is added here
	 * to turn the text into output while the command stays editable after it.
	 */
	public synchronized void write(String s) {
		insert(s, outputMark);
		outputMark += s.length();
		select(outputMark, outputMark);
	}

	/**
	 * Only inserts strictly before the mark shift it; text inserted at the mark becomes part of
	 * the command.
	 */
	public synchronized void insertUpdate(DocumentEvent e) {
		int numIns = e.getLength();
		int offset = e.getOffset();
		if (outputMark > offset) {
			outputMark += numIns;
		}
	}

	/**
	 * A deletion wholly before the mark shifts it back by its length. One that spans the mark
	 * pulls it to the deletion start: with mark 10, deleting 3 characters at offset 8 gives 8.
	 */
	public synchronized void removeUpdate(DocumentEvent e) {
		int numDel = e.getLength();
		int offset = e.getOffset();
		if (outputMark > offset) {
			if (outputMark >= offset + numDel)
				outputMark -= numDel;
			else
				outputMark = offset;
		}
	}

	/**
	 * Restores the caret to the mark after the look and feel is reapplied.
	 */
	public synchronized void postUpdateUI() {
		setCaret(getCaret());
		select(outputMark, outputMark);
	}

	public synchronized void changedUpdate(DocumentEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		checkPopup(e);
	}

	public void mouseClicked(MouseEvent e) {
		checkPopup(e);
		requestFocus();
		getCaret().setVisible(true);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		checkPopup(e);
	}

	/**
	 * Checked on press, click and release because platforms raise the popup trigger on different
	 * ones. It also passes whether any text is selected.
	 */
	private void checkPopup(MouseEvent e) {
		if (e.isPopupTrigger() && isEnabled()) {
			String selStr = getSelectedText();
			if (selStr == null)
				selStr = "";
			popup.show(this, e.getX(), e.getY(), false, (selStr.length() > 0));
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Picks the command by its action text. Paste reads the system clipboard as a string, and any
	 * failure there is silently ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		popup.setVisible(false);

		String menuItem = e.getActionCommand();
		if (menuItem.equals("Copy")) {
			copy();
		} else if (menuItem.equals("Paste")) {
			try {
				Clipboard sysClip = getToolkit().getSystemClipboard();
				Transferable data = sysClip.getContents(this);
				// Pasted text goes into the command, at the caret, or at the mark when the caret
				// is in the output.
				String text = (String) data.getTransferData(DataFlavor.stringFlavor);
				// For example, caret 3 and mark 10 insert at 10.
				int pos = Math.max(getCaretPosition(), outputMark);
				insert(text, pos);
				setCaretPosition(pos + text.length());
			} catch (Exception ex) {
			}
		} else if (menuItem.equals("Select All")) {
			selectAll();
		}
	}
}
