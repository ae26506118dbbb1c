/*
 * A compact button labelled "..." with no margins and no focus painting.
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.Insets;

public class BrowseButton extends SButton {
	public BrowseButton() {
		super("...", false);
		this.setFocusPainted(false);
		this.setMargin(new Insets(0, 0, 0, 0));
	}
}
