/*
 * Text pane look-and-feel delegate that installs a highlighter with layered highlights turned off.
 * It also repaints each changed text range as a strip across the whole visible width.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * UI for text pane
 */
public class CustomTextPaneUI extends BasicTextPaneUI
{
	///////////////////////////////////////////////////////////////////////////////////
	/// Overidden methods
	///////////////////////////////////////////////////////////////////////////////////

	public static ComponentUI createUI(JComponent pane)
	{
		// A new delegate is returned for every pane passed in.
		return new CustomTextPaneUI();
	}

	protected Highlighter createHighlighter()
	{
		DefaultHighlighter highlighter = new DefaultHighlighter();
		// With false, highlights are painted by the highlighter in its own pass rather than inside
		// each view's text painting.
		highlighter.setDrawsLayeredHighlights(false);
		return highlighter;
	}

	/**
	 * A method that updates the damaged region of the text.
	 */
	public void damageRange(JTextComponent t, int p0, int p1, Position.Bias p0Bias, Position.Bias p1Bias)
	{
		View rootView = getRootView(t);
		Rectangle alloc = getVisibleEditorRect();
		Document doc = t.getDocument();
		// Without a root view, a visible rectangle or a document there is nothing to map, so the
		// method returns without repainting.
		if(rootView == null || alloc == null || doc == null) return;

		if (doc instanceof AbstractDocument)
			((AbstractDocument)doc).readLock();
		try{
			rootView.setSize(alloc.width, alloc.height);
			Shape damage = rootView.modelToView(p0, p0Bias, p1, p1Bias, alloc);
			Rectangle dmg = (damage instanceof Rectangle) ? (Rectangle)damage : damage.getBounds();
			// Only y and height of the damage are used: damage at y=40 with height 32 repaints the
			// band from 40 to 72 across the full visible width, starting at alloc.x.
			t.repaint(alloc.x, dmg.y, alloc.width, dmg.height);
		}
		catch (BadLocationException e){
			// nothing to repaint for an invalid range
		}
		finally{
			if (doc instanceof AbstractDocument)
				((AbstractDocument)doc).readUnlock();
		}
	}
}
