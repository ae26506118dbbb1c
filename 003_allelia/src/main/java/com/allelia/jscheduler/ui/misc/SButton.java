package com.allelia.jscheduler.ui.misc;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class SButton extends JButton {

	/**
	 * Spans printable ASCII so fixed-size buttons use an average glyph width.
	 */
	private static final String sampleString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_`~!@#$%^&*()=+[]{},./<>?;':\"\\|";
	private boolean fixedSize;

	public SButton() {
		// Text-only constructors default to fixed size. The Icon one does not. The Action one also
		// skips the margin and input-method setup.
		this("", true);
	}

	public SButton(String text) {
		this(text, -1, true);
	}

	public SButton(String text, int mnemonic) {
		this(text, mnemonic, true);
	}

	public SButton(boolean isConstantSize) {
		this("", isConstantSize);
	}

	public SButton(String text, boolean isConstantSize) {
		this(text, -1, isConstantSize);
	}
	
	public SButton(Icon icon) {
		this("", icon, -1, false);
	}

	public SButton(String text, int mnemonic, boolean isConstantSize) {
		this(text, null, mnemonic, isConstantSize);
	}

	public SButton(String text, Icon icon, int mnemonic, boolean isConstantSize) {
		super(text, icon);
		this.fixedSize = isConstantSize;

		// -1 means no mnemonic.
		if (mnemonic != -1) {
			setMnemonic(mnemonic);
		}

		// Narrow the left and right margins to a third
		Insets insets = getMargin();
		// Integer division, so a margin of 14 becomes 4.
		setMargin(new Insets(insets.top, insets.left / 3, insets.bottom, insets.right / 3));


		enableInputMethods(false);
	}

	public SButton(Action action) {
		super(action);
	}



	/**
	 * @param isConstantSize
	 *            - if true, the size returned is calculated from the label,
	 *            otherwise, the getPreferredSize() is returned and if false,
	 *            the parent container lays the widget out whatever way it likes
	 */
	public void setFixedSize(boolean isConstantSize) 
	{
		// Unchanged values skip relayout. Otherwise the parent is revalidated so the new size rule
		// takes effect.
		if (this.fixedSize != isConstantSize) 
		{
			this.fixedSize = isConstantSize;

			Container parent = this.getParent();
			if (parent != null) 
			{
				parent.invalidate();
				if (parent instanceof JComponent) 
				{
					((JComponent) parent).revalidate();
				} 
				else 
				{
					parent.validate();
				}
			}
		}
	}


	public boolean isFixedSize() {
		return fixedSize;
	}


	/**
	 * When the size is fixed, the size is calculated from the average character
	 * width of the font, the text width and the icon.
	 */
	public Dimension getMinimumSize() 
	{
		if (!fixedSize)
			return super.getMinimumSize();

		Font font = getFont();

		if (font == null) 
		{
			return super.getMinimumSize();
		}

		// Get the font metrics of the label
		FontMetrics fm = this.getFontMetrics(font);
		if (fm == null) 
		{
			return super.getMinimumSize();
		}

		int averageWidth = fm.stringWidth(sampleString) / sampleString.length();

		// Keeps the increment at least 2. A zero increment would never end the loop below.
		if (averageWidth == 0) averageWidth = 1;

		int height = fm.getHeight();
		Insets currentInsets = getInsets();

		// Starts at 12.5 average chars and grows in 2.5-char steps until the text fits. With
		// average 6 and text 100 px: 75, 90, 105.
		int initialWidth = (int)(12.5 * averageWidth);

		int textWidth = 0;
		if (getText() != null) 
		{
			textWidth = fm.stringWidth(getText());
		}

		int increment = (int)(2.5 * averageWidth);

		while (initialWidth < textWidth) 
		{
			initialWidth += increment;
		}

		// Height is the larger of font height and icon height.
		int iconHeight = height;
		Icon icon = getIcon();

		if (icon != null) 
		{
			int tgap = icon.getIconHeight();
			if (tgap > iconHeight) 
			{
				iconHeight = tgap;
			}

			initialWidth += icon.getIconWidth() + getIconTextGap();
		}

		Dimension dimension = new Dimension(
				initialWidth + currentInsets.left + currentInsets.right, iconHeight
								+ currentInsets.top + currentInsets.bottom);
		return dimension;
	}


	public Dimension getPreferredSize() 
	{
		if (!fixedSize)
			return super.getPreferredSize();

		// Fixed size makes minimum, preferred and maximum equal, so layouts cannot stretch the
		// button.
		return getMinimumSize();
	}


	public Dimension getMaximumSize() 
	{
		if (!fixedSize)
			return super.getMaximumSize();

		return getMinimumSize();
	}
}
