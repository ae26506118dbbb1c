/*
 * Two-pixel etched horizontal rule: a row darker than the background above a row brighter than it,
 * 100 pixels wide by default and stretchable by layouts up to 0x7fff each way.
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public final class Divider extends JPanel
{
	public Divider()
	{
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(100, 2);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(100, 2);
	}

	public Dimension getMaximumSize()
	{
		return new Dimension(0x7fff, 0x7fff);
	}

	public void paint(Graphics g)
	{
		int w = getWidth();
		g.setColor(getBackground().darker());
		g.drawLine(0, 0, w - 2, 0);
		// Single corner pixels finish the bevel: dark at the bottom-left here, and bright at the
		// top-right end below.
		g.drawLine(0, 1, 0, 1);
		g.setColor(getBackground().brighter());
		g.drawLine(1, 1, w, 1);
		g.drawLine(w - 1, 0, w - 1, 0);
	}
}
