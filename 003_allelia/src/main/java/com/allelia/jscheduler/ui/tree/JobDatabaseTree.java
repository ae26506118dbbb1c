/*
 * Swing tree over the job database model that can print its job folders and gives each row its own
 * tooltip. print lays out one page per call: it expands the path to the folder set, paints a bold
 * title and a right-aligned page counter, then paints the folder set's children and their children
 * as fixed-height rows sliced into pages. The page count it works out is stored in numberOfPages
 * and read by the next call's bounds check, so pages are expected to be requested from index 0
 * upward. Tooltips come from the ModelItem held by the node under the pointer.
 */
package com.allelia.jscheduler.ui.tree;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.uimodels.JobDbTreeModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class JobDatabaseTree extends JTree implements Printable {

  /**
   * Holds the page count worked out by the last print call; it starts at 1 so page 0 passes the
   * bounds check before any count exists.
   */
  private int numberOfPages = 1;

  private final static String PREFIX = "JobDataBaseTree.";

  private final static String JOB_LIST = Resources.get(PREFIX + "jobList");

  private final static String PAGE = Resources.get(PREFIX + "page");
  private final static String OF = Resources.get(PREFIX + "of");

  /**
   * Reused for the title, the page counter and each second-level row, with its font and text
   * swapped between paints.
   */
  JLabel testLabel = new JLabel();
  /**
   * Lets labels and renderer components be painted onto the print graphics without adding them to
   * the tree.
   */
  private CellRendererPane rendererPane = new CellRendererPane();

  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    if (pageIndex >= numberOfPages)
      return Printable.NO_SUCH_PAGE;
    TreeCellRenderer r = getCellRenderer();
    int startX = (int) pageFormat.getImageableX();
    int startY = (int) pageFormat.getImageableY();
    // Moves the origin to the printable area so later coordinates start at its top-left corner.
    g.translate(startX, startY);
    int width = (int) pageFormat.getImageableWidth();
    int height = (int) pageFormat.getImageableHeight();
    int rowHeight = getRowHeight();

    // expand every node on the path to the folder set
    JobDbTreeModel model = (JobDbTreeModel) getModel();
    DefaultMutableTreeNode root = model.getFolderSet();
    TreeNode[] path = root.getPath();
    for (int j = 0; j < path.length; j++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[j];
      expandPath(new TreePath(node.getPath()));
    }

    Font oldFont = testLabel.getFont();
    Font newFont = oldFont.deriveFont(Font.BOLD);
    g.setFont(newFont);
    testLabel.setFont(newFont);
    testLabel.setText(JOB_LIST);
    int titleHeight = rowHeight;
    int top = 0;

    int titleWidth = SwingUtilities.computeStringWidth(getFontMetrics(newFont),
        JOB_LIST);
    Rectangle bounds = getPathBounds(new TreePath(root.getPath()));
    rendererPane.paintComponent(g, testLabel, this, new Rectangle(bounds.x,
        top + 5, titleWidth, titleHeight));
    testLabel.setBorder(null);
    // Space left for rows after the 5-pixel gap and the title row.
    int heightForNodes = height - (5 + rowHeight);
    int childCount = root.getChildCount();
    // Only two levels below the folder set are counted: each child is one row and each of its
    // children is one more; deeper nodes are not printed.
    int totalRows = childCount;
    // count all rows
    for (int i = 0; i < childCount; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root
          .getChildAt(i);
      totalRows += node.getChildCount();
    }
    // Worked example: a 700-pixel printable height with 20-pixel rows leaves 675 pixels, so 33
    // rows fit; 70 rows give ceil(70/33) = 3 pages, and an empty folder set still yields 1 page.
    int rowsPerPage = heightForNodes / rowHeight;
    numberOfPages = Math.max((int) Math.ceil((double) totalRows / rowsPerPage),
        1);
    String str = PAGE + " " + (pageIndex + 1) + " " + OF + " "
        + numberOfPages;

    int len = SwingUtilities.computeStringWidth(getFontMetrics(newFont), str);
    // Right-aligns the page counter against the printable width.
    int offset = width - len;
    testLabel.setText(str);
    rendererPane.paintComponent(g, testLabel, this, new Rectangle(offset,
        top + 5, len, titleHeight));
    testLabel.setFont(oldFont);
    // Shifts the origin to just below the root's row, so the rows under the root start right
    // under the title and its 5-pixel gap while the root row itself stays off the page.
    g.translate(-bounds.x, -(bounds.y + bounds.height));
    g.translate(0, 5 + rowHeight);

    // Scrolls the content up by the rows shown on earlier pages, which relies on every row having
    // the fixed rowHeight; on page index 2 with 33 rows of 20 pixels the shift is 1320 pixels.
    g.translate(0, -rowsPerPage * rowHeight * pageIndex);
    // first and last bound the zero-based row indices for this page; count walks the rows in the
    // same order as the counting loop above.
    int first = pageIndex * rowsPerPage;
    int last = Math.min(totalRows, first + rowsPerPage);
    int count = -1;

    for (int i = 0; i < childCount; i++) {
      count++;
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
      if (count >= first && count < last) {

        TreePath tpNode = new TreePath(node.getPath());
        // Expanding the folder gives its children rows, so getPathBounds can return bounds for
        // them.
        if (!isExpanded(tpNode)) {
          expandPath(tpNode);
        }
        // Folders are painted through the tree's renderer and get their icons; the children below
        // are painted as plain text through testLabel in the restored, non-bold font.
        Component c = r.getTreeCellRendererComponent(this, node, false, true,
            node.isLeaf(), node.getLevel(), false);
        Rectangle bNode = getPathBounds(tpNode);
        rendererPane.paintComponent(g, c, this, bNode);
      }
      int subChildCount = node.getChildCount();
      for (int j = 0; j < subChildCount; j++) {
        count++;
        if (count < first || count >= last) {
          continue;
        }
        DefaultMutableTreeNode subNode = (DefaultMutableTreeNode) node
            .getChildAt(j);
        Rectangle b = getPathBounds(new TreePath(subNode.getPath()));
        String strLabel = subNode.toString();
        testLabel.setText(strLabel);
        rendererPane.paintComponent(g, testLabel, this, b);
      }
    }
    System.gc();
    return Printable.PAGE_EXISTS;
  }

  /**
   * Returns null when the pointer is over no row, so no tooltip appears; otherwise the text comes
   * from the node's ModelItem.
   */
  public String getToolTipText(MouseEvent me) {
    if (getRowForLocation(me.getX(), me.getY()) == -1) return null;
    TreePath curPath = getPathForLocation(me.getX(), me.getY());
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) curPath
        .getLastPathComponent();
    ModelItem item = (ModelItem) node.getUserObject();
    return item.getToolTip();
  }

}
