/*
 * List cell renderer that draws each entry as a label with an icon and the item's name, reusing
 * the one label for every cell.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders ModelItem entries of a list with an icon and their name.
 */
public class IconComboBoxRenderer extends JLabel implements ListCellRenderer {
	
	private ImageIcon icon;
    
	public IconComboBoxRenderer(ImageIcon icon) {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        this.icon = icon;
	}
	
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} 
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		
		// Each value must be a ModelItem or the casts throw ClassCastException; colours are reset
		// on every call because the same label serves all cells.
		selectIcon((ModelItem)value);
		setText(((ModelItem)value).getName());
		setFont(list.getFont());
		
		return this;
	}
	
	/**
	 * By default every item gets the icon passed to the constructor; a subclass can override this
	 * to pick an icon per item.
	 */
	protected void selectIcon(ModelItem item) {				// overrideable method
		setIcon(this.icon);
	}
}
