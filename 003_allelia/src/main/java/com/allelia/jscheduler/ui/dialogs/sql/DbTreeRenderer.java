/*
 * Draws each node of the profiles tree as a label with an icon and text chosen by the node's user
 * object type. Interfaces show their name with a separate icon for ODBC ones, profiles show their
 * name, and anything else (the root) shows its toString. One instance serves every row.
 * getTreeCellRendererComponent stores the selection and focus state in fields, and paintComponent
 * reads them afterwards, so it must be called for a cell before that cell is painted. Colors and
 * borders are read from UIManager look-and-feel keys when the renderer is created.
 */
package com.allelia.jscheduler.ui.dialogs.sql;

import com.allelia.jscheduler.business.sql.ProfileManagerImpl;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public final class DbTreeRenderer extends JLabel implements TreeCellRenderer {

		  public static final Icon DB_INTERFACES_ROOT_ICON = Resources
		      .createIcon("com/allelia/jscheduler/ui/res/db-interfaces-root.gif");

		  public static final Icon DB_INTERFACE_ICON = Resources
		      .createIcon("com/allelia/jscheduler/ui/res/db-interface.gif");

		  public static final Icon DB_INTERFACE_ODBC_ICON = Resources
		      .createIcon("com/allelia/jscheduler/ui/res/db-interface-odbc.gif");

		  public static final Icon DB_PROFILE_ICON = Resources
		      .createIcon("com/allelia/jscheduler/ui/res/db-profile.gif");

		  private final Color textSelectionColor;

		  private final Color textNonSelectionColor;

		  private final Color backgroundSelectionColor;

		  private final Color backgroundSelectionWithoutFocusColor;

		  private final Color borderFocusColor = UIManager.getColor("TabbedPane.focus");

		  private final Color borderSelectionFocusColor = UIManager.getColor("Tree.selectionBorderColor");

		  private final Border selectionBorder = UIManager.getBorder("List.focusCellHighlightBorder");

		  private final boolean drawsFocusBorderAroundIcon;

		  private boolean cellHasFocus;

		  private boolean selected;

		  public DbTreeRenderer() {
		    super();
		    setHorizontalAlignment(LEFT);
		    setVerticalAlignment(CENTER);
		    textSelectionColor = UIManager.getColor("Tree.selectionForeground");
		    textNonSelectionColor = UIManager.getColor("Tree.textForeground");
		    backgroundSelectionColor = UIManager.getColor("Tree.selectionBackground");
		    backgroundSelectionWithoutFocusColor = UIManager.getColor("control");
		    Object temp = UIManager.get("Tree.drawsFocusBorderAroundIcon");
		    // The key may be absent from the look and feel; a missing value counts as false.
		    drawsFocusBorderAroundIcon = (temp != null) && (Boolean) temp;
		  }

		  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
		      boolean expanded, boolean leaf, int row, boolean hasFocus) {
		    // The focus border is decided here rather than from hasFocus: the cell must be the
		    // lead selection row while the tree owns permanent keyboard focus.
		    boolean treeHasFocus = tree.getSelectionModel().getLeadSelectionRow() == row
		        && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree;
		    selected = sel;
		    cellHasFocus = treeHasFocus;
		    // The same variable is reused to mean only that the tree itself has focus, which
		    // drives the colors below.
		    treeHasFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager()
		        .getPermanentFocusOwner() == tree;
		    String text;
		    Icon icon;
		    DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) value;
		    Object uo = dmt.getUserObject();
		    if (uo instanceof DbInterface) {
		      DbInterface dbi = (DbInterface) uo;
		      text = dbi.getName(); 
		      if (ProfileManagerImpl.isOdbcInterface(dbi)) {
		        icon = DB_INTERFACE_ODBC_ICON;
		      } else {
		        icon = DB_INTERFACE_ICON;
		      }
		    } else if (uo instanceof DbProfile) {
		      text = ((DbProfile) uo).getName();
		      icon = DB_PROFILE_ICON;
		    } else {
		      text = uo.toString();
		      icon = DB_INTERFACES_ROOT_ICON;
		    }
		  
		    setIcon(icon);
		    setText(text);
		    Color col = null;
		    // Selected text uses the selection color only while the tree has focus; otherwise it
		    // looks like normal text.
		    if (sel && treeHasFocus) {
		      col = textSelectionColor;
		    } else {
		      col = textNonSelectionColor;
		    }
		    setForeground(col);
		    
		    if (selected) {
		      if (treeHasFocus) {
		        col = backgroundSelectionColor;
		      } else {
		        col = backgroundSelectionWithoutFocusColor;
		      }
		    } else {
		      // A null background tells paintComponent to skip the fill for unselected cells.
		      col = null;
		    }
		    setBackground(col);
		 
		    setFont(tree.getFont());
		    return this;
		  }

		  /**
		   * The background and focus rectangle start after the icon, so the icon is never
		   * highlighted unless the look and feel asks for the focus border around it.
		   */
		  public void paintComponent(Graphics g) {
		    Color bColor = getBackground();
		    int imageOffset = -1;
		    if (bColor != null) {
		      imageOffset = getTextStart();
		      g.setColor(bColor);
		      g.fillRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
		    }
		    if (cellHasFocus) {
		      if (drawsFocusBorderAroundIcon) {
		        imageOffset = 0;
		      } else if (imageOffset == -1) {
		        imageOffset = getTextStart();
		      }
		      // Prefers a plain rectangle in the look-and-feel colors and falls back to the list
		      // focus border only when no border color is defined.
		      if (borderSelectionFocusColor != null) {
		        g.setColor(selected ? borderSelectionFocusColor : borderFocusColor);
		        g.drawRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight() - 1);
		      } else if (selectionBorder != null) {
		        selectionBorder.paintBorder(this, g, imageOffset, 0,
		            getWidth() - 1 - imageOffset, getHeight());
		      }
		    }
		    super.paintComponent(g);
		  }

		  /**
		   * Returns the x position where text begins: icon width plus the icon-text gap minus one.
		   * For example, a 16-pixel icon with gap 4 gives 19. It returns 0 when there is no icon
		   * or no text.
		   */
		  private int getTextStart() {
		    Icon currentIcon = getIcon();
		    String text = getText();
		    return currentIcon != null && text != null ? currentIcon.getIconWidth()
		        + Math.max(0, getIconTextGap() - 1) : 0;
		  }
		}
