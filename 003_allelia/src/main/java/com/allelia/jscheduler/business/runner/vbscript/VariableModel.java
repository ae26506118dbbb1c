/*
 * Tree-table model for the debugger's variable pane, built from ScriptDebugger.getVariableList.
 * That list is newline-separated entries of the form "type<TAB>name", where a dotted name marks a
 * member of another variable. The constructor fills the root's top-level children, and deeper
 * children are built lazily and cached per node. Values are read live only while the debugger is
 * stopped at a breakpoint, otherwise the cached value is shown. A model made without a debugger
 * behaves as empty.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.business.runner.javascript.TreeTableModel;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

class VariableModel implements TreeTableModel {
  private static Logger log = Logger.getLogger(VariableModel.class);

    private final String UNDEFINED_VALUE = "[undefined]";

  // Names of the columns.
    private static final String[] cNames = {
    " Name", " Value"
  };

  // Types of the columns.
  private static final Class[] cTypes = {
          TreeTableModel.class, String.class
    };

  /**
   * Shared empty array for nodes without members. It avoids rebuilding the children of such nodes.
   */
  private static final VariableNode[] CHILDLESS = new VariableNode[]{ };

  private VBScriptDebugger debugger;

  private VariableNode root;

  /**
   * With no debugger, every query below returns an empty or neutral answer.
   */
  VariableModel() { }

  VariableModel(VBScriptDebugger debugger) {
    this.debugger = debugger;
    root = new VariableNode("", "", "");
    // build initial variable list
    try {
      // A null or empty list, or any exception, leaves root.children null.
      String variables = ScriptDebugger.getVariableList();
      if (variables == null) return;
      if (variables.equals("")) return;
      String[] varList = variables.split("\n");
      // count the root level variables (names without a dot)
      int intCount = varList.length, longCount = 0;
      String[] vPair;
      String var;
      for (int i = 0; i < intCount; i++) {
        vPair = varList[i].split("\t");
        var = vPair.length == 2 ? vPair[1] : "";
        if (var.length() > 0) {
          if (var.indexOf('.') == -1)
            longCount++;
        }
      }
      VariableNode[] kids = new VariableNode[longCount];
      int j = 0;
      for (int i = 0; i < intCount; i++) {
        vPair = varList[i].split("\t");
        var = vPair.length == 2 ? vPair[1] : "";
        if (var.length() > 0) {
          if (var.indexOf('.') == -1) {
            // A top-level node's name and full name are both the variable name.
            kids[j] = new VariableNode(vPair[1], vPair[1], vPair[0]);
            j++;
          }
        }
      }
      root.children = kids;
    } catch (Exception e) {
    }
  }

  public Object getRoot() {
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
    if (debugger == null) return true;
    return (children((VariableNode) node).length == 0);
  }

  public int getIndexOfChild(Object parent, Object child) {
    if (debugger == null)
      return -1;
    VariableNode pnode = (VariableNode) parent;
    VariableNode cnode = (VariableNode) child;
    VariableNode[] kids = children(pnode);
    for (int i = 0; i != kids.length; ++i)
      if (kids[i] == cnode) return i;
    return -1;
  }

  public boolean isCellEditable(Object node, int column) {
    // Only the tree column reports itself editable. setValueAt ignores every edit, and the model
    // fires no events to listeners.
    return column == 0;
  }

  public void setValueAt(Object aValue, Object node, int column) {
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
    switch (column) {
      case 0:
        return vnode.fullName;
      case 1:
        String val = "";
        try {
          if (vnode.fullName != null) {
            log.debug("Getting value of " + vnode.fullName);
            val = getValue(vnode);
            log.debug("Value: " + val);
          }
        } catch (Exception e) {
          val = e.getMessage();
        }
        // control characters are replaced with spaces for the var list
        StringBuffer vbuf = new StringBuffer();
        int len = val.length();
        char c;
        for (int i = 0; i < len; i++) {
          c = val.charAt(i);
          if (Character.isISOControl(c)) {
            c = ' ';
          }
          vbuf.append(c);
        }
        return vbuf.toString();
    }
    return null;
  }


  // Returns the child nodes of a variable node.
  private VariableNode[] children(VariableNode vnode) {
    // Cached children are returned, so repeated calls give the same node objects.
    if (vnode.children != null) return vnode.children;
    String[] varList = ScriptDebugger.getVariableList().split("\n");
    String kidName, kidDataType;
    int count = 0, i, j, k;
    String buf;
    String[] vPair;
    for (j = 0; j < varList.length; j++) {
      vPair = varList[j].split("\t");
      if (vPair.length != 2) continue;
      buf = vPair[1];
      kidName = buf;

      // the child's own name is the part after the last dot
      if (kidName.indexOf('.') > 0) {
        kidName = kidName.substring(kidName.lastIndexOf('.') + 1);
      }

      // direct children are named "<parent full name>.<child name>"
      if (buf.equals(vnode.fullName + "." + kidName)) {
        count++;
      }
    }
    VariableNode[] kids;
    if (count == 0) {
      kids = CHILDLESS;
    } else {
      i = 0;
      String[] jbuf = new String[count];
      for (j = 0; j < varList.length; j++) {
        vPair = varList[j].split("\t");
        if (vPair.length != 2) continue;
        kidDataType = vPair[0];
        buf = vPair[1];
        kidName = buf;

        if (kidName.indexOf('.') > 0) {
          kidName = kidName.substring(kidName.lastIndexOf('.') + 1);
        }
        if (buf.equals(vnode.fullName + "." + kidName)) {
          // The name and type are packed into one string so that sorting keeps them together. A
          // tab sorts below letters, so order is by name.
          jbuf[i] = kidName + "\t" + kidDataType;
          i++;
        }
      }

      // sort variables alphabetically in non-case-sensitive ascending order
      Arrays.sort(jbuf, new Comparator() {
        public int compare(Object o1, Object o2) {
          return ((String) o1).compareToIgnoreCase((String) o2);
        }
      });

      kids = new VariableNode[jbuf.length];
      for (k = 0; k != jbuf.length; k++) {
        vPair = jbuf[k].split("\t");
        kidName = vPair[0];
        kidDataType = vPair[1];
        kids[k] = new VariableNode(kidName, vnode.fullName + "." + kidName, kidDataType);
      }
    }
    vnode.children = kids;
    return kids;
  }

  // Get value for debugger to display
  String getValue(VariableNode vnode) {
    try {
      // While the debugger is paused on entry (breakFlag) or not at a breakpoint, no live read is
      // made. The stored value is shown, or "[undefined]" if it was never read.
      if (debugger.breakFlag || !debugger.breakpointFlag) {
        // not at a breakpoint: return the cached value
        if (!vnode.valueInit)
          return UNDEFINED_VALUE;
        if (vnode.value == null)
          return "";
        return vnode.value;
      }
        // At a breakpoint the value is read live and cached for later displays.
        vnode.value = ScriptDebugger.getVariable(vnode.fullName);
        vnode.valueInit = true;
        return vnode.value;
    } catch (Exception ex) {
        return UNDEFINED_VALUE;
    }
  }

  // Each node keeps a reference to its children, the first time they
  // are accessed. This way, repeated accesses to the same child will
  // always return the same child, as is expected from a tree model,
  // and we don't have to keep querying the script debugger.
  static class VariableNode {
    /**
     * name is the last segment of the dotted name, fullName is the dotted path used for lookups,
     * and datatype is the first field of the list entry.
     */
    String name;
    String fullName;
    String datatype;
    String value = null;
    boolean valueInit = false;
    VariableNode[] children = null;

    VariableNode(String name, String fullName, String datatype) {
      this.name = name;
      this.fullName = fullName;
      this.datatype = datatype;
    }

    public String toString() {
      return name;
    }
  }

}
