/*
 * Paints a grey full-width band behind the one bookmarked line of a jEdit text area, as a
 * highlight layer of the area's painter. init must run before the other methods that use the text
 * area, since it supplies the text area and painter that the line lookup and painting rely on. The
 * bookmark is kept as a Swing document Position, not a plain offset, so it shifts with text
 * inserted or removed before it. paintHighlight turns that offset back into a line number on every
 * paint call.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.apache.log4j.Logger;

/**
	 * Bookmark highlighter
	 */
	class BookmarkHighlightImpl implements TextAreaPainter.Highlight
	{
		private static Logger log = Logger.getLogger(BookmarkHighlightImpl.class);
		
		
		/**
		 * Both are -1, a value no real line or offset can take, and the getters return them when
		 * no bookmark is set.
		 */
		public static final int INVALID_LINE = -1;
		public static final int INVALID_POS = -1;

		// text area bookmark - file text position
		Position bookmarkPos = null;
		
		// text area painter object
		private TextAreaPainter textAreaPainter;
		
		// text area
		private JEditTextArea textArea;
		
		private Color bookmarkHighlightColor = new Color(0xc0c0c0);
		
		///////////////////////////////////////////////////////////////////////
		/// Bookmark highlighter 
		///////////////////////////////////////////////////////////////////////
		

		public BookmarkHighlightImpl()		
		{}
	
		public int getBookmarkPos()
		{
			// The offset comes from the live Position, so it reflects edits made since the
			// bookmark was set.
			return (bookmarkPos==null)?INVALID_POS:bookmarkPos.getOffset();
		}

		public int getBookmarkLine()
		{
			// textArea is only assigned in init, so this needs init to have run first.
			return (bookmarkPos==null)?INVALID_LINE:textArea.getLineOfOffset(bookmarkPos.getOffset());
		}

		public void clearPos()
		{
			// No repaint here, so the band stays on screen until the area is next painted.
			bookmarkPos=null;
		}
		
		public void setBookmarkPos(int pos) throws BadLocationException
		{
			// A BadLocationException from createPosition propagates before the field is assigned,
			// so a failed call keeps the previous bookmark.
			bookmarkPos = textArea.getDocument().createPosition(pos);
			textArea.repaint();			
		}
		
	  /////////////////////////////////////////////////////////////////////////
    /// Highlight interface methods
    /////////////////////////////////////////////////////////////////////////

		public void init(JEditTextArea textArea, TextAreaPainter.Highlight next)
		{
			log.debug("init(): textArea="+textArea);
			this.textArea = textArea;
			this.textAreaPainter = textArea.getPainter();
		}

		/**
		 * Highlight painter method
		 */ 
		public void paintHighlight(Graphics gfx, int line, int y) 
		{
			FontMetrics fm = textAreaPainter.getFontMetrics();
			int height = fm.getHeight();
			// Moves the top of the band down from the y passed in by the leading plus the maximum
			// descent, then fills one font height from there.
			y += fm.getLeading() + fm.getMaxDescent();
			
			int selectStart = textArea.getSelectionStart();
			int selectEnd = textArea.getSelectionEnd();

			// The band is drawn only while the selection is empty (start equals end), so it never
			// covers a selection highlight.
			if (bookmarkPos!=null && line == getBookmarkLine() && selectStart==selectEnd)
			{
				gfx.setColor(bookmarkHighlightColor);
				gfx.fillRect(0, y, textArea.getWidth(),	height);
			}
		}

		public String getToolTipText(MouseEvent evt) { return null; }
	}
