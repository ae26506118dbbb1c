/*
 * Base table model whose rows are Object arrays held in tableRows, with the row's JID in the first
 * cell, so findRow can locate a row by id.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.common.JID;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Extends AbstractTableModel with one common operation - finding row
 */
public abstract class AbstractDetailsTableModel extends AbstractTableModel {
	protected ArrayList tableRows;

	/**
	 * Linear search that returns the index of the first row whose first cell equals id, or -1 when
	 * id is null or no row matches.
	 */
	public int findRow(JID id) {
		int ret = -1;

		if (id != null) {
			for (int i = 0; ret < 0 && i < tableRows.size(); i++) {
				Object[] rowObjects = (Object[]) tableRows.get(i);
				if (id.equals(rowObjects[0])) {
					ret = i;
				}
			}
		}

		return ret;
	}
}
