/*
 * Combo box renderer that picks each item's icon by name, showing a separate icon for the
 * background queue and the superclass's choice for every other item.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.ui.IconComboBoxRenderer;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Combo box renderer for queues that shows a separate icon for the
 * background queue.
 */

public class QueueComboRenderer extends IconComboBoxRenderer 
{
	private Icon backgroundQueueIcon;

	public QueueComboRenderer(ImageIcon icon, ImageIcon backgroundQueueIcon) 
	{
		super(icon);
		this.backgroundQueueIcon = backgroundQueueIcon;
	}
	
	protected  void selectIcon(ModelItem modelItem) 
	{
		// Only an exact equals match with QueueSet.BACKGROUND_QUEUE gets the background icon.
		if(modelItem.getName().equals(QueueSet.BACKGROUND_QUEUE))
			setIcon(backgroundQueueIcon);
		else
			super.selectIcon(modelItem);
	}
}
