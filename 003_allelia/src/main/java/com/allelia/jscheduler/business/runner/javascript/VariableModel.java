/*
 * Adapts a debugger scope to a two-column tree table: the root node holds the scope under the name
 * "this", and each node's children are the properties of its value. Children are fetched through
 * the debugger the first time a node is asked about, then sorted and cached on the node, so later
 * calls and identity lookups see the same node objects. The second column shows each value as a
 * one-line string. A model built without a debugger answers as an empty tree.
 */
package com.allelia.jscheduler.business.runner.javascript;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tree-table of the variables of a scope: a node per property, its children the properties of
 * its value, read through the debugger.
 */
class VariableModel implements TreeTableModel {

	// Names of the columns.
	private static final String[] cNames = { " Name", " Value" };

	// Types of the columns.
	private static final Class[] cTypes = { TreeTableModel.class, String.class };

	/**
	 * Shared empty result for values with no properties; it is stored on the node so the debugger
	 * is not asked again.
	 */
	private static final VariableNode[] CHILDLESS = new VariableNode[0];

	private JavaScriptDebugger debugger;

	private VariableNode root;

	VariableModel() {
	}

	VariableModel(JavaScriptDebugger debugger, Object scope) {
		this.debugger = debugger;
		root = new VariableNode(null, "this", scope);
	}

	public Object getRoot() {
		// A model built without a debugger is empty: a blank root with no children.
		if (debugger == null)
			return "";
		return root;
	}

	public int getChildCount(Object node) {
		if (debugger == null)
			return 0;
		return children((VariableNode) node).length;
	}

	public Object getChild(Object node, int i) {
		if (debugger == null)
			return null;
		return children((VariableNode) node)[i];
	}

	public boolean isLeaf(Object node) {
		if (debugger == null)
			return true;
		return children((VariableNode) node).length == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (debugger == null)
			return -1;
		VariableNode[] kids = children((VariableNode) parent);
		// Matches by identity, which works because children() returns the cached array on every
		// call after the first.
		for (int i = 0; i != kids.length; ++i)
			if (kids[i] == child)
				return i;
		return -1;
	}

	public boolean isCellEditable(Object node, int column) {
		// Only the tree column is reported editable, and setValueAt ignores any edit.
		return column == 0;
	}

	public void setValueAt(Object value, Object node, int column) {
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public int getColumnCount() {
		return cNames.length;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}

	public Class getColumnClass(int column) {
		return cTypes[column];
	}

	public Object getValueAt(Object node, int column) {
		if (debugger == null)
			return null;
		VariableNode vnode = (VariableNode) node;
		if (column == 0)
			return vnode.toString();
		String value;
		try {
			// If the value cannot be turned into text, the cell shows the exception's message
			// instead.
			value = debugger.objectToString(vnode.value);
		} catch (RuntimeException e) {
			value = e.getMessage();
		}
		if (value == null)
			return "";
		// control characters are shown as spaces in the one-line cell
		StringBuffer buf = new StringBuffer(value);
		for (int i = 0; i < buf.length(); i++)
			if (Character.isISOControl(buf.charAt(i)))
				buf.setCharAt(i, ' ');
		return buf.toString();
	}

	// Children are read once per node: numbered elements first, then names alphabetically.
	private VariableNode[] children(VariableNode vnode) {
		if (vnode.children != null)
			return vnode.children;
		Object[] ids = debugger.getObjectIds(vnode.value);
		if (ids == null || ids.length == 0) {
			vnode.children = CHILDLESS;
			return CHILDLESS;
		}
		// Numbers sort numerically and before all names, and names sort case-insensitively: ids
		// {"b", 10, "A", 2} become 2, 10, "A", "b".
		Arrays.sort(ids, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof Integer && o2 instanceof Integer)
					return ((Integer) o1).compareTo((Integer) o2);
				if (o1 instanceof Integer || o2 instanceof Integer)
					return o1 instanceof Integer ? -1 : 1;
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});
		VariableNode[] kids = new VariableNode[ids.length];
		for (int i = 0; i < ids.length; i++) {
			Object value;
			try {
				// A property that cannot be read becomes a child whose value is the error message.
				value = debugger.getObjectProperty(vnode.value, ids[i]);
			} catch (RuntimeException e) {
				value = e.getMessage();
			}
			kids[i] = new VariableNode(vnode, ids[i], value);
		}
		vnode.children = kids;
		return kids;
	}

	/**
	 * The expression naming a variable in its scope, e.g. "job.steps[2].name".
	 */
	static String getFullName(VariableNode node) {
		// The root and its direct children are named by their id alone, so a top-level variable
		// gets no "this." prefix; deeper nodes append "[id]" for numeric ids and ".id" otherwise.
		if (node.parent == null || node.parent.parent == null)
			return node.toString();
		String parentName = getFullName(node.parent);
		if (node.id instanceof Integer)
			return parentName + "[" + node.id + "]";
		return parentName + "." + node.id;
	}

	static class VariableNode {
		VariableNode parent;
		Object id;
		Object value;
		VariableNode[] children;

		VariableNode(VariableNode parent, Object id, Object value) {
			this.parent = parent;
			this.id = id;
			this.value = value;
		}

		public String toString() {
			return id.toString();
		}
	}
}
