package com.allelia.jscheduler.business.runner.vbscript;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

/**
 * Window showing a script's source, with line numbers, breakpoints and the execution point in
 * its left margin. A click in the margin sets or clears a breakpoint.
 */
class FileWindow extends JInternalFrame implements ActionListener {
	static final long serialVersionUID = 4118745040215638291L;

	VBScriptDebuggerGUI debugGUI;
	VBScriptDebugger.SourceInfo sourceInfo;
	FileTextArea textArea;
	FileHeader fileHeader;

	/**
	 * Offset of the execution point in the text, -1 for none.
	 */
	int currentPos = -1;

	FileWindow(VBScriptDebuggerGUI debugGUI, VBScriptDebugger.SourceInfo sourceInfo) {
		super(VBScriptDebuggerGUI.getShortName(sourceInfo.url()), true, true, true, true);
		this.debugGUI = debugGUI;
		this.sourceInfo = sourceInfo;
		textArea = new FileTextArea(this);
		textArea.setRows(24);
		textArea.setColumns(80);
		fileHeader = new FileHeader();
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setRowHeaderView(fileHeader);
		setContentPane(scroll);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		updateText(sourceInfo);
		pack();
		textArea.select(0);
	}

	String getUrl() {
		return sourceInfo.url();
	}

	/**
	 * Offset where a line (counted from 0) starts, -1 if there is no such line.
	 */
	int getPosition(int line) {
		try {
			return textArea.getLineStartOffset(line);
		} catch (BadLocationException e) {
			return -1;
		}
	}

	/**
	 * Moves the execution point to an offset; -1 removes it.
	 */
	void setPosition(int pos) {
		textArea.select(pos);
		currentPos = pos;
		fileHeader.repaint();
	}

	// Breakpoint lines count from 0, as in the text area; the source counts them from 1.
	boolean isBreakPoint(int line) {
		return sourceInfo.breakableLine(line + 1) && sourceInfo.breakpoint(line + 1);
	}

	void setBreakPoint(int line) {
		if (sourceInfo.breakableLine(line + 1) && sourceInfo.breakpoint(line + 1, true))
			fileHeader.repaint();
	}

	void clearBreakPoint(int line) {
		if (sourceInfo.breakableLine(line + 1) && sourceInfo.breakpoint(line + 1, false))
			fileHeader.repaint();
	}

	/**
	 * Moves the execution point to a line (from 1); 0 or less removes it.
	 */
	void setLine(int line) {
		if (line > 0)
			debugGUI.setFilePosition(this, line);
		else
			setPosition(-1);
	}

	/**
	 * Hands the source to the script debugger again.
	 */
	void load() {
		RunProxy action = new RunProxy(debugGUI, RunProxy.LOAD_FILE);
		action.fileName = getUrl();
		action.text = sourceInfo.source();
		action.run();
	}

	/**
	 * Runs the script on from its current point ("Go").
	 */
	void run() {
		debugGUI.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Go"));
	}

	void updateText(VBScriptDebugger.SourceInfo sourceInfo) {
		this.sourceInfo = sourceInfo;
		String text = sourceInfo.source();
		if (!textArea.getText().equals(text)) {
			textArea.setText(text);
			textArea.select(currentPos == -1 ? 0 : currentPos);
		}
		fileHeader.revalidate();
		fileHeader.repaint();
	}

	/**
	 * Edit commands of the debugger's menu; the source is read-only, so only Copy acts.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Copy"))
			textArea.copy();
	}

	/**
	 * Left margin: line numbers, a red dot on a breakpoint, a yellow arrow at the execution point.
	 */
	class FileHeader extends JPanel {
		static final long serialVersionUID = 7371062283924350117L;

		FileHeader() {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int line = (e.getY() - textArea.getInsets().top)
							/ getFontMetrics(textArea.getFont()).getHeight();
					if (isBreakPoint(line))
						clearBreakPoint(line);
					else
						setBreakPoint(line);
				}
			});
		}

		public Dimension getPreferredSize() {
			FontMetrics metrics = getFontMetrics(textArea.getFont());
			int lines = textArea.getLineCount();
			return new Dimension(metrics.stringWidth(Integer.toString(lines + 10)) + 20,
					lines * metrics.getHeight() + textArea.getInsets().top);
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setFont(textArea.getFont());
			FontMetrics metrics = g.getFontMetrics();
			int h = metrics.getHeight();
			int ascent = metrics.getAscent();
			int top = textArea.getInsets().top;
			Rectangle clip = g.getClipBounds();
			int x = getWidth() - 12;
			int currentLine = -1;
			try {
				if (currentPos >= 0)
					currentLine = textArea.getLineOfOffset(currentPos);
			} catch (BadLocationException e) {
			}
			for (int i = Math.max(0, clip.y / h - 1); i < textArea.getLineCount()
					&& i * h < clip.y + clip.height; i++) {
				int y = top + i * h;
				g.setColor(Color.blue);
				g.drawString(Integer.toString(i + 1), 2, y + ascent);
				if (isBreakPoint(i)) {
					g.setColor(new Color(0x80, 0, 0));
					g.fillOval(x, y + (h - 9) / 2, 9, 9);
				}
				if (i == currentLine) {
					int[] xs = { x, x + 10, x };
					int[] ys = { y + 2, y + h / 2, y + h - 2 };
					g.setColor(Color.yellow);
					g.fillPolygon(xs, ys, 3);
					g.setColor(Color.black);
					g.drawPolygon(xs, ys, 3);
				}
			}
		}
	}
}
