package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Prints plain text with tab stops, wrapping lines at the right margin and adding a centred page
 * number footer.
 */
public class SimpleStringPrinter implements Printable
{
	private static final String RES_PREFIX = "SimpleStringPrinter.";
	
	private float[] tabStops;
	private float leftMargin, rightMargin, topMargin, bottomMargin;
	private float left, top, right, bottom;
	private String text;
	
	/**
	 * left and top are offsets from the imageable origin; right and bottom are distances in from
	 * the imageable right and bottom edges. tabStops must be non-empty and ascending.
	 */
	SimpleStringPrinter(String text, float left, float top, float right, float bottom, float[] tabStops)
	{
		this.text = text;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.tabStops = tabStops;
	}
	
	
	private void drawPageFooter(Graphics2D g2d, PageFormat pf, int pageIndex)
	{
		// pageIndex is zero-based; the footer shows it one-based.
		String footerString = Resources.get(RES_PREFIX + "pageFooter", new Integer(pageIndex + 1));
		Font footerFont = g2d.getFont();
		FontMetrics fm = g2d.getFontMetrics();
		LineMetrics lm = footerFont.getLineMetrics(footerString, g2d.getFontRenderContext());
		// The footer baseline sits half an ascent above the bottom of the imageable area.
		float pagePosition = (float)pf.getImageableHeight() - lm.getAscent() / 2;
		g2d.drawString(footerString, (int)((float)pf.getImageableWidth() / 2 - fm.stringWidth(footerString) / 2f), (int)pagePosition);
	}
	
	
	/**
	 * Every call lays out the text from the start and draws only the lines that fall on pageIndex,
	 * so any page can be requested in any order or more than once.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		float width = (float)pf.getImageableWidth();
		leftMargin = left;
		// Margins become absolute positions. For example, an imageable width of 468 with right 36
		// gives rightMargin 432.
		rightMargin = width - right;
		topMargin = top;
		bottomMargin = (float)pf.getImageableHeight() - bottom;
		leftMargin = left;
		Graphics2D g2d = (Graphics2D)g;
		// After this, coordinates are relative to the imageable area.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		Font font = new Font("Helvetica", Font.PLAIN, 12);
		g2d.setFont(font);
		g2d.setPaint(Color.black);
		// Create an attributed string based on our text
		if (text.length() == 0)
		{
			// An empty text prints as a single blank page with its footer.
			if (pageIndex == 0)
			{
				drawPageFooter(g2d, pf, pageIndex);
				return(Printable.PAGE_EXISTS);
			}
			return(Printable.NO_SUCH_PAGE);
		}
		
		AttributedString as = new AttributedString(text);
		// Layout uses this serif font; the Helvetica font above serves only the footer. An empty
		// text never reaches this point.
		as.addAttribute(TextAttribute.FONT, new Font("serif", Font.PLAIN, 12));
		AttributedCharacterIterator text = as.getIterator();
		ArrayList tabList = new ArrayList(10);
		ArrayList crPosList = new ArrayList(10);
		// Create a list of indices of tabs and newlines
		for (char c = text.first(); c != CharacterIterator.DONE; c = text.next())
		{
			if (c == '\t')
				tabList.add(new Integer(text.getIndex()));
			else if (c == '\n')
				crPosList.add(new Integer(text.getIndex()));
		}
		// For simplicity, add the end of iterator location
		tabList.add(new Integer(text.getEndIndex()));
		// The end index acts as a sentinel, so tabIndex and crPosIndex always have an entry to
		// read.
		crPosList.add(new Integer(text.getEndIndex()));
		FontRenderContext frc = new FontRenderContext(null, true, true);
		LineBreakMeasurer measurer = new LineBreakMeasurer(text, frc);
		int tabIndex = 0, crPosIndex = 0;
		int pagesDrawn = 0;
		boolean justReturnedFromNextPage = false;
		ArrayList returnedLayouts = null;
		ArrayList returnedPositions = null;
		float lineAscent = 0f, lineDescent = 0f;
		float y = topMargin;
		// Layout the lines within the imageable area of the page
		while (measurer.getPosition() < text.getEndIndex() || justReturnedFromNextPage)
		{
			// Each line starts at the left margin
			float x = leftMargin;
			boolean isFirstInVec = false;
			boolean processingLine = true;
			ArrayList layouts;
			ArrayList positions;
			if (justReturnedFromNextPage)
			{
				// The line moved over from the previous page is already laid out
				processingLine = false;
				justReturnedFromNextPage = false;
				layouts = returnedLayouts;
				positions = returnedPositions;
			}
			else
			{
				lineAscent = lineDescent = 0;
				layouts = new ArrayList(20);
				positions = new ArrayList(20);
			}
			while (processingLine)
			{
				// Each segment stops just after the next tab or newline. The first segment may
				// break inside a word; later ones return null if the next word does not fit, which
				// ends the line.
				TextLayout layout = measurer.nextLayout(
				                        rightMargin - x,
				                        Math.min(((Integer)tabList.get(tabIndex)).intValue() + 1,
				                                 ((Integer)crPosList.get(crPosIndex)).intValue() + 1),
				                        isFirstInVec);
				if (layout != null)
				{
					layouts.add(layout);
					positions.add(new Float(x));
					x += layout.getAdvance();
					lineAscent = Math.max(lineAscent, layout.getAscent());
					lineDescent = Math.max(lineDescent, layout.getDescent() + layout.getLeading());
				}
				else
				{
					processingLine = false;
				}
				isFirstInVec = true;
				if (measurer.getPosition() == text.getEndIndex())
				{
					processingLine = false;
				}
				else if (x >= tabStops[tabStops.length - 1])
				{
					// Past the last tab stop the line ends and the rest wraps.
					processingLine = false;
				}
				if (measurer.getPosition() == (((Integer)tabList.get(tabIndex)).intValue() + 1) )
				{
					tabIndex++;
					if (processingLine)
					{
						// Jumps to the first tab stop beyond x.
						for (int i = 0; i < tabStops.length; i++)
						{
							if (x < tabStops[i])
							{
								x = tabStops[i];
								break;
							}
						}
					}
				}
				if (measurer.getPosition() == (((Integer)crPosList.get(crPosIndex)).intValue() + 1))
				{
					crPosIndex++;
					x = leftMargin;
					processingLine = false;
				}
			}
			// If we are about to go past the printable area, get a new page
			if (y + lineAscent + lineDescent > bottomMargin)
			{
				// If this is the page we want, get it printed
				if (pagesDrawn == pageIndex)
				{
					drawPageFooter(g2d, pf, pageIndex);
					return(Printable.PAGE_EXISTS);
				}
				// Otherwise let's get the next page and lay it out
				pagesDrawn++;
				y = topMargin;
				// The line that did not fit is carried to the next page with its layouts and line
				// heights, without re-measuring.
				justReturnedFromNextPage = true;
				returnedLayouts = layouts;
				returnedPositions = positions;
			}
			else
			{
				y += lineAscent;
				// See if this the page we need to draw
				if (pagesDrawn == pageIndex)
				{
					ListIterator itPos = positions.listIterator();
					for (ListIterator it = layouts.listIterator(); it.hasNext(); )
					{
						TextLayout nextLayout = (TextLayout)it.next();
						Float xPos = (Float)itPos.next();
						nextLayout.draw(g2d, xPos.floatValue(), y);
					}
				}
				y += lineDescent;
			}
		}
		// The remaining text ends on the requested page
		if (pagesDrawn == pageIndex)
		{
			drawPageFooter(g2d, pf, pageIndex);
			return(Printable.PAGE_EXISTS);
		}
		else
		{
			// pageIndex lies past the last page.
			return(Printable.NO_SUCH_PAGE);
		}
	}
}
