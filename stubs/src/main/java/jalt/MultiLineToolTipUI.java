package jalt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Stand-in for the jalt multi-line tooltip UI (not served anywhere): a tooltip UI delegate that
 * draws the tip text on one line per '\n'. initialize() installs it for all tooltips.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {
	private static final MultiLineToolTipUI sharedInstance = new MultiLineToolTipUI();

	public static void initialize() {
		UIManager.put("ToolTipUI", MultiLineToolTipUI.class.getName());
		UIManager.put(MultiLineToolTipUI.class.getName(), MultiLineToolTipUI.class);
	}

	public static ComponentUI createUI(JComponent c) {
		return sharedInstance;
	}

	private static String[] lines(JComponent c) {
		String text = ((JToolTip) c).getTipText();
		return text == null ? new String[0] : text.split("\r?\n", -1);
	}

	public void paint(Graphics g, JComponent c) {
		FontMetrics metrics = c.getFontMetrics(c.getFont());
		Insets insets = c.getInsets();
		g.setColor(c.getForeground());
		g.setFont(c.getFont());
		int y = insets.top + metrics.getAscent() + 1;
		String[] lines = lines(c);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], insets.left + 3, y);
			y += metrics.getHeight();
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		FontMetrics metrics = c.getFontMetrics(c.getFont());
		Insets insets = c.getInsets();
		String[] lines = lines(c);
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, metrics.stringWidth(lines[i]));
		}
		return new Dimension(width + insets.left + insets.right + 6,
				metrics.getHeight() * Math.max(lines.length, 1) + insets.top + insets.bottom + 2);
	}
}
