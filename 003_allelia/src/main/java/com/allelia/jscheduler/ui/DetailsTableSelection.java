package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.JID;

/**
 * The row chosen in the details table: the item's id and its tree node type. It travels on the
 * table_node_selection_changed action under "selectionInfo".
 */
public class DetailsTableSelection {
	private JID id;
	private int type;

	public DetailsTableSelection(JID id, int type) {
		this.id = id;
		this.type = type;
	}

	public JID getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
