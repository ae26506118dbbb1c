package jalt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Stand-in for the jalt multi-line label UI (not served anywhere): a label UI delegate that draws
 * text holding '\n' on one line per part, beside the icon and aligned as the label says. Labels
 * without a line break are drawn as usual. initialize() installs it for all labels.
 */
public class MultiLineLabelUI extends BasicLabelUI {
	private static final MultiLineLabelUI sharedInstance = new MultiLineLabelUI();

	public static void initialize() {
		UIManager.put("LabelUI", MultiLineLabelUI.class.getName());
		UIManager.put(MultiLineLabelUI.class.getName(), MultiLineLabelUI.class);
	}

	public static ComponentUI createUI(JComponent c) {
		return sharedInstance;
	}

	private static boolean isMultiLine(JLabel label) {
		String text = label.getText();
		return text != null && text.indexOf('\n') >= 0 && !text.startsWith("<html>");
	}

	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel) c;
		if (!isMultiLine(label)) {
			super.paint(g, c);
			return;
		}
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		Insets insets = label.getInsets();
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		String[] lines = label.getText().split("\r?\n", -1);
		int x = insets.left;
		int areaWidth = label.getWidth() - insets.left - insets.right;
		if (icon != null) {
			icon.paintIcon(label, g, x, insets.top);
			x += icon.getIconWidth() + label.getIconTextGap();
			areaWidth -= icon.getIconWidth() + label.getIconTextGap();
		}
		g.setFont(label.getFont());
		g.setColor(label.isEnabled() ? label.getForeground() : UIManager.getColor("Label.disabledForeground"));
		int y = insets.top + metrics.getAscent();
		for (int i = 0; i < lines.length; i++) {
			int lineX = x;
			int width = metrics.stringWidth(lines[i]);
			if (label.getHorizontalAlignment() == SwingConstants.CENTER) {
				lineX += (areaWidth - width) / 2;
			} else if (label.getHorizontalAlignment() == SwingConstants.RIGHT
					|| label.getHorizontalAlignment() == SwingConstants.TRAILING) {
				lineX += areaWidth - width;
			}
			g.drawString(lines[i], lineX, y);
			y += metrics.getHeight();
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		JLabel label = (JLabel) c;
		if (!isMultiLine(label)) {
			return super.getPreferredSize(c);
		}
		Icon icon = label.getIcon();
		Insets insets = label.getInsets();
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		String[] lines = label.getText().split("\r?\n", -1);
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, metrics.stringWidth(lines[i]));
		}
		int height = metrics.getHeight() * lines.length;
		if (icon != null) {
			width += icon.getIconWidth() + label.getIconTextGap();
			height = Math.max(height, icon.getIconHeight());
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension getMinimumSize(JComponent c) {
		return isMultiLine((JLabel) c) ? getPreferredSize(c) : super.getMinimumSize(c);
	}

	public Dimension getMaximumSize(JComponent c) {
		return isMultiLine((JLabel) c) ? getPreferredSize(c) : super.getMaximumSize(c);
	}
}
