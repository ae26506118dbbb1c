/*
 * Shows job dependencies as a JGraph diagram, where job nodes are vertices, dependencies are edges
 * and grouped nodes sit under group cells. User actions drive changes to the shared
 * DependencyGraphModel: port connections, the Delete key and double-clicks. Removals are checked
 * against the job protection levels before the model is touched. A single visibleFolder field is
 * shared by the zoom, folder-view and Layout visibility code, so setting it changes which cells
 * are drawn and measured. The class also prints the diagram by slicing its preferred size into
 * page-sized tiles.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.uimodels.DependencyGraphModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphSelectionModel;
import org.jgraph.graph.Port;
import org.jgraph.graph.VertexView;
import org.jgraph.util.JGraphUtilities;

public class DependencyGraph extends JGraph implements Printable {

    private static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    private static final String RES_PREFIX = "DependencyGraph.";

    /**
     * User object placed on group cells by group(); removeSelected and Layout.isVisible tell group
     * cells from job cells by this user object.
     */
    private static final String GROUP_OBJECT_ID = "Job Group";

    /**
     * Zoom value that means "fit the visible jobs into the parent"; any other value is read as a
     * percentage.
     */
    public static final int ZOOM_FIT_ALL = 0;

    private DependencyGraphModel model;

    /**
     * Maps each notification type to its localized edge label, plus key 5 for the label used when
     * every type is set.
     */
    private Map<Integer, String> MapNotificationToString = new Hashtable<Integer, String>();

    private JobDependenciesEditor dependenciesEditor;

    /**
     * Folder whose jobs are shown; null means every job is shown and measured.
     */
    private JID visibleFolder = null;

    /**
     * Last zoom requested, in percent, or ZOOM_FIT_ALL.
     */
    private int zoom = 100;

    /**
     * Page count used by print() to reject page indexes; it starts at 1 and each print() call
     * resets it from the current preferred size.
     */
    private int m_maxNumPage = 1;

    /**
     * Extra pixels added beyond the rightmost and bottommost job bounds when fitting or scrolling.
     */
    private int FRAME_MARGIN = 10;

    private Logger log = Logger.getLogger(DependencyGraph.class);

    /**
     * Configures the graph for moving and connecting jobs without editing labels, bending edges or
     * detaching edges. Custom UI, layout cache, marquee handler and listeners are installed here.
     * The model receives a GraphUtils bound to this graph.
     */
    public DependencyGraph(DependencyGraphModel model,
            JobDependenciesEditor dependenciesEditor) {
        super(model);

        setBendable(false);
        setPortsVisible(false);
        setCloneable(false);
        setDisconnectOnMove(false);
        setDisconnectable(false);

        setGridMode(LINE_GRID_MODE);
        setMarqueeColor(Color.BLUE);
        setGridSize(15);
        setMinimumMove(5);
        setEditable(false);
        setUI(new DependencyGraphUI());
        setDropEnabled(true);
        setJumpToDefaultPort(true);
        setMoveIntoGroups(false);
        setMoveOutOfGroups(false);
        setMoveBeyondGraphBounds(true);
        ((DefaultGraphModel) model).setRemoveEmptyGroups(true);
        setDoubleBuffered(false);

        // The layout cache is replaced by Layout so visibility follows visibleFolder; partial mode
        // lets cells be hidden one at a time.
        setGraphLayoutCache(new Layout(model, new CellViewFactory(), true));
        this.model = model;
        this.dependenciesEditor = dependenciesEditor;

        // Labels for each notification type that convertDependencyToString can put on an edge.
        MapNotificationToString.put(NotificationEvents.ON_FINISH, Resources
                .get(RES_PREFIX + "OnFinish"));
        MapNotificationToString.put(NotificationEvents.ON_START, Resources
                .get(RES_PREFIX + "OnStart"));
        MapNotificationToString.put(NotificationEvents.ON_LATE_START, Resources
                .get(RES_PREFIX + "OnStartLater"));
        MapNotificationToString.put(NotificationEvents.ON_FAILS, Resources
                .get(RES_PREFIX + "OnFails"));
        MapNotificationToString.put(NotificationEvents.ON_FILE_NOT_FOUND, Resources
                .get(RES_PREFIX + "OnFileNotFound"));
        // Key 5 is read back only when all five types tested in convertDependencyToString are
        // present.
        MapNotificationToString.put(5, Resources
                .get(RES_PREFIX + "OnAll"));

        getSelectionModel().setSelectionMode(GraphSelectionModel.MULTIPLE_GRAPH_SELECTION);
        model.setGraphUtils(new GraphUtils(this));
        
        setMarqueeHandler(new DependencyGraphMarqueeHandler(this));

        addKeyListener(new GraphKeyListener());
        addMouseListener(new GraphMouseInputAdapter());

        setGridColor(DependencyGraphModel.GRID_COLOR);
    }

    public void setVisibleFolder(JID folderId) {
        visibleFolder = folderId;
    }

    public JID getVisibleFolder() {
        return visibleFolder;
    }

    /**
     * Returns the largest right and bottom edges over all job cells counted as visible, which is
     * the size the job layout needs. For example, jobs ending at x=300 and y=420 with addMarging
     * true give (310, 430). Job cells without bounds are skipped, and (0, 0) results when no job
     * qualifies.
     */
    private Point2D getMostDistantVisiblePoint(boolean addMarging) {
        Object[] roots = JGraphUtilities.getAll(this);

        double maxRight = 0;
        double maxBottom = 0;
        for (Object cell : roots) {
            if (cell instanceof DefaultGraphCell
                    && ((DefaultGraphCell) cell).getUserObject() instanceof JobNode) {
                boolean isFolder;

                // With no folder selected, every job cell counts toward the extent.
                if (visibleFolder == null)
                    isFolder = true;
                else {
                    JobNode jobNode = (JobNode) ((DefaultGraphCell) cell)
                            .getUserObject();
                    JobProperties job = jobNode.getJob();
                    isFolder = job.getFolderId().equals(visibleFolder);
                }

                if (isFolder) {
                    Rectangle2D r = GraphConstants
                            .getBounds(((DefaultGraphCell) cell)
                                    .getAttributes());
                    if (r == null)
                        continue;
                    double right = r.getX() + r.getWidth()
                            + (addMarging ? FRAME_MARGIN : 0);
                    double bottom = r.getY() + r.getHeight()
                            + (addMarging ? FRAME_MARGIN : 0);
                    if (right > maxRight)
                        maxRight = right;
                    if (bottom > maxBottom)
                        maxBottom = bottom;
                }
            }
        }

        return new Point2D.Double(maxRight, maxBottom);
    }

    /**
     * Stores the zoom and applies a scale to the graph. A percentage maps directly, so 150 gives
     * 1.5. Fit-all picks the smaller of the width and height ratios and caps each at 1, so it only
     * shrinks. For example, a parent of 800x600 and a farthest point of (1600, 300) give ratios
     * 0.5 and 2, and the scale becomes 0.5.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
        if (zoom == ZOOM_FIT_ALL) {
            Point2D mostDistantPoint = getMostDistantVisiblePoint(true);

            // With no visible job extent in either direction a ratio cannot be formed, so the
            // scale is reset to 1.
            if (mostDistantPoint.getX() == 0 || mostDistantPoint.getY() == 0) {
                setScale(1);
                return;
            }

            // Fit-all relies on the graph having a parent component, normally its scroll viewport.
            double parentWidth = getParent().getWidth();
            double parentHeight = getParent().getHeight();
            double widthRatio = parentWidth / mostDistantPoint.getX();
            double heightRatio = parentHeight / mostDistantPoint.getY();
            if (widthRatio > 1)
                widthRatio = 1;
            if (heightRatio > 1)
                heightRatio = 1;
            setScale(widthRatio < heightRatio ? widthRatio : heightRatio);
        } else
            setScale(zoom / 100.0);
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Turns a port-to-port connection into a JobDependency from the source job to the target job.
     * Both ports must belong to cells whose user object is a JobNode, otherwise the casts fail. If
     * the two ports already share an edge, the user must confirm before the dependency is added; a
     * NO answer leaves the model untouched.
     */
    public void connect(Port source, Port target) {
        DefaultPort sourcePort = (DefaultPort) source;
        DefaultPort targetPort = (DefaultPort) target;
        DefaultGraphCell sourceParent = (DefaultGraphCell) sourcePort
                .getParent();
        DefaultGraphCell targetParent = (DefaultGraphCell) targetPort
                .getParent();
        JobNode sourceNode = (JobNode) sourceParent.getUserObject();
        JobNode targetNode = (JobNode) targetParent.getUserObject();
        JobProperties sourceJob = sourceNode.getJob();
        JobProperties targetJob = targetNode.getJob();

        // Check for reversed connection.
        Set targetEdges = targetPort.getEdges();
        Iterator sourceEdges = sourcePort.edges();
        boolean reversed = false;
        // Any edge present on both ports means the two jobs are already linked, which is the case
        // reported as reversed.
        while (sourceEdges.hasNext()) {
            Object sourceEdge = sourceEdges.next();
            if (targetEdges.contains(sourceEdge)) {
                reversed = true;
                break;
            }
        }

        if (reversed) {
            String message = Resources.get(RES_PREFIX + "reversed",
                    sourceNode.getNodeName(), targetNode.getNodeName());
            String title = Resources.get("JobDependenciesEditor.title");

            // Wraps the message to about 400 pixels before it is shown in the confirm dialog.
            message = ControlUtil.breakMessage(message, 400, new JOptionPane());
            int ans = CustomOptionPane.showConfirmDialog(dependenciesEditor,
                    message, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (ans == JOptionPane.YES_OPTION) {
                JobDependency dep = new JobDependency(sourceJob, targetJob);
                model.addDependency(dep);
            }
        } else {
            // Connection has no unusual cases.
            JobDependency dep = new JobDependency(sourceJob, targetJob);
            model.addDependency(dep);
        }
    }

    /**
     * Deletes the selected cells one by one, in selection order, and enforces protection. An edge
     * is removed only when both of its jobs have protection level SECURE_NONE; otherwise an error
     * is shown and the loop moves on. For a job cell, a declined confirmation, a protection
     * failure, a group cell or a cell with another kind of user object makes the method return.
     * Cells later in the selection are then left unprocessed.
     */
    public void removeSelected() {
        if (!isSelectionEmpty()) {
            Object[] cells = getSelectionCells();
            for (Object cell : cells) {
                if (cell instanceof DefaultEdge) {
                    JobDependency dependency = (JobDependency) ((DefaultEdge) cell)
                            .getUserObject();
                    JobProperties parent = dependency
                            .getParent();
                    JobProperties child = dependency.getChild();
                    if (parent.getProtectionLevel() == JobProperties.SECURE_NONE
                            && child.getProtectionLevel() == JobProperties.SECURE_NONE) {
                        // Each edge is removed on its own, so an error on one edge does not stop
                        // the other cells.
                        model.remove(new Object[] { cell });
                    } else {
                        String title = Resources
                                .get("JobDependenciesEditor.title");
                        String message = Resources.get(RES_PREFIX
                                + "edgeProtected");
                        CustomOptionPane.showMessageDialog(dependenciesEditor,
                                message, title, JOptionPane.ERROR_MESSAGE);
                    }
                } else if (cell instanceof DefaultGraphCell) {
                    DefaultGraphCell jobCell = (DefaultGraphCell) cell;

                    // If user tries to remove node or group of nodes.
                    if (jobCell.getUserObject() != null
                            && jobCell.getUserObject() instanceof JobNode) {
                        JobNode jobNode = (JobNode) jobCell.getUserObject();
                        JobProperties job = jobNode.getJob();

                        // Stays true only if the job itself and every job it is linked to are
                        // unprotected.
                        boolean canDelete = true;

                        // Checks job
                        if (job.getProtectionLevel() == JobProperties.SECURE_NONE) {
                            // Job is not protected, checks each edge.
                            Set edgeSet = DefaultGraphModel.getEdges(model,
                                    new Object[] { jobCell });
                            // A job with no edges is deleted without any confirmation.
                            if (edgeSet.size() > 0) {
                                // There are edges connected to job, warn user
                                // permission.
                                String title = Resources
                                        .get("JobDependenciesEditor.title");
                                String message = Resources
                                        .get(RES_PREFIX + "deleteWarning",
                                                job.getName());
                                int ans = CustomOptionPane.showConfirmDialog(
                                        dependenciesEditor, message, title,
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.WARNING_MESSAGE);
                                // Only an explicit YES goes on to delete the job together with
                                // its edges. Any other answer stops the removal.
                                if (ans != JOptionPane.YES_OPTION) {
                                    // The user has declined the operation.
                                    return;
                                }
                            }

                            // Every edge touching the job is checked; one protected partner job is
                            // enough to block the deletion.
                            Iterator edges = edgeSet.iterator();
                            while (edges.hasNext()) {
                                JobDependency dependency = (JobDependency) ((DefaultEdge) edges
                                        .next()).getUserObject();
                                JobProperties parent = dependency
                                        .getParent();
                                JobProperties child = dependency
                                        .getChild();
                                // The job is parent of this dependency.
                                if (parent.getId().equals(job.getId())) {
                                    // Check if the child job is protected.
                                    if (child.getProtectionLevel() != JobProperties.SECURE_NONE) {
                                        canDelete = false;
                                    }
                                } else {
                                    // The job is child of this dependency.
                                    if (child.getId().equals(job.getId())) {
                                        // Check if the parent is protected.
                                        if (parent.getProtectionLevel() != JobProperties.SECURE_NONE) {
                                            canDelete = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            // A protected job can never be deleted from here.
                            canDelete = false;
                        }

                        // Determine if selected job is protected.
                        if (!canDelete) {
                            String title = Resources
                                    .get("JobDependenciesEditor.title");
                            String message = Resources.get(RES_PREFIX
                                    + "edgeProtected");
                            CustomOptionPane.showMessageDialog(dependenciesEditor,
                                    message, title, JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        // Deletion goes through the model so the job cell is removed by the model
                        // itself.
                        model.removeDefaultGraphCell(jobCell);
                    } else if (jobCell.getUserObject() != null
                            && jobCell.getUserObject() instanceof String) {
                        // Verify "Job Group" user object to check if it was a
                        // group this DefaultGraphCell.
                        String groupName = (String) jobCell.getUserObject();

                        // Group cells cannot be deleted; ungroup is the only way to dissolve them.
                        // A String user object other than the group marker falls through and that
                        // cell is left in place.
                        if (groupName.equals(GROUP_OBJECT_ID)) {
                            // Warn user that a group deletion is not
                            // permited.
                            String title = Resources
                                    .get("JobDependenciesEditor.title");
                            String message = Resources.get(RES_PREFIX
                                    + "deleteGroupWarning");
                            CustomOptionPane.showMessageDialog(dependenciesEditor,
                                    message, title, JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Prints the graph as a grid of tiles numbered row by row, each the size of the imageable page
     * area. For example, a preferred size of 1000x700 on a 400x500 page gives 3 columns and 2
     * rows, so 6 pages. Page 4 is row 1, column 1: it is shifted by (400, 500) and clipped to
     * 400x200. The graph UI paints each tile.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // PageFormat represents single page in a pageable set, that covers
        // entire page graph can paint.

        g.translate((int) pageFormat.getImageableX(), (int) pageFormat
                .getImageableY());

        // Indexes at or past the page count from the previous call end the job before anything is
        // drawn.
        if (pageIndex >= m_maxNumPage)
            return NO_SUCH_PAGE;

        int pageWidth = (int) pageFormat.getImageableWidth();
        int pageHeight = (int) pageFormat.getImageableHeight();

        Dimension d = getPreferredSize();
        int w = d.width;
        int h = d.height;

        // An empty preferred size has nothing to print, and this check also keeps the divisions
        // below meaningful.
        if (w == 0 || h == 0) {
            return NO_SUCH_PAGE;
        }

        // Both counts are clamped to at least 1 so a graph smaller than a page still yields one
        // page.
        int pcol = Math.max((int)Math.ceil((double)w / (double)pageWidth), 1);
        m_maxNumPage = pcol * Math.max((int)Math.ceil((double)h / (double)pageHeight), 1);

        int pageRow = pageIndex / pcol;
        int pageColumn = pageIndex % pcol;

        int xMoved = pageColumn * pageWidth;
        int yMoved = pageRow * pageHeight;
        int visibleWidth = Math.min(pageWidth, w - xMoved);
        int visibleHeight = Math.min(pageHeight, h - yMoved);

        // Shifting the origin by the tile offset and clipping to the tile lets the whole graph be
        // painted while only this page's slice appears.
        g.translate(-xMoved, -yMoved);
        g.setClip(xMoved, yMoved, visibleWidth, visibleHeight);

        getUI().paint(g, this);

        return Printable.PAGE_EXISTS;
    }

    /**
     * Builds an edge label by testing dependency types 0 to 4 in order and joining their labels
     * with newlines. For example, types 0 and 2 give two lines. When all five are set, the single
     * label stored under key 5 is returned instead.
     */
    public String convertDependencyToString(JobDependency edge) {
        int counter = 0;
        StringBuffer dependencyLabel = new StringBuffer();

        for (int i = 0; i < 5; i++)
            if (edge.hasDependencyType(i)) {
                if (counter != 0) {
                    dependencyLabel.append("\n");
                }
                dependencyLabel.append(MapNotificationToString.get(i));
                counter++;
            }

        if (counter == 5)
            return MapNotificationToString.get(5);
        else
            return dependencyLabel.toString();
    }

    /**
     * Produces display text for cells. Dependency edge views are labelled from their
     * JobDependency. Job cells are labelled with the node name wrapped to the view width less 5
     * pixels and turned into HTML lines joined by <br>. Everything else is passed to JGraph's
     * default conversion with the original argument.
     */
    public String convertValueToString(Object value) {
        Object val = value;
        Object realVal = value;
        if (value instanceof EdgeView && ((EdgeView) value).getCell() instanceof DependencyGraphModel.DependencyEdge) {
            realVal = ((EdgeView) value).getCell();
            DependencyGraphModel.DependencyEdge edge = (DependencyGraphModel.DependencyEdge) realVal;
            return convertDependencyToString(
                (JobDependency) edge.getUserObject());
        }
        
        // A raw cell is mapped to its existing view without creating one, so a cell with no view
        // falls to the default conversion.
        CellView view = ( value instanceof CellView ) ?
            (CellView) value : getGraphLayoutCache().getMapping(value, false);
        if (view !=  null) {
          // Retrieve Grid Label Value Attribute (if any)
          Object tmp = GraphConstants.getValue(view.getAllAttributes());
          if (tmp!=null)
            value = tmp;
          else {
              value = view.getCell();
              if (value instanceof DefaultGraphCell) {
                  DefaultGraphCell cell = (DefaultGraphCell) value;
                  if (cell.getUserObject() != null
                          && cell.getUserObject() instanceof JobNode) {
                      value = (JobNode) cell.getUserObject();
                  }
              }
          }
        }

        if (value instanceof JobNode) {
            String jobName = ((JobNode) value).getNodeName();
            String brokenName = ControlUtil.breakMessage(jobName,
                    (int) view.getBounds().getWidth() - 5, this);
            StringBuffer jobLabel = new StringBuffer();
            jobLabel.append("<html>");
            // breakMessage output is split on the platform line separator so each wrapped line
            // becomes one HTML line.
            StringTokenizer strings = new StringTokenizer(brokenName,
                    LINE_SEPARATOR);
            if (strings.hasMoreTokens()) {
                jobLabel.append(strings.nextToken());
                while (strings.hasMoreTokens()) {
                    String token = strings.nextToken();
                    jobLabel.append("<br> ");
                    jobLabel.append(token);
                }
                jobLabel.append("</html>");
            }
            return jobLabel.toString();
        } else {
            return super.convertValueToString(val);
        }
    }

    /**
     * A cell counts as a group when its view has children, that is, when it is not a leaf; a cell
     * with no view is never a group.
     */
    public boolean isGroup(Object cell) {
        CellView view = getGraphLayoutCache().getMapping(cell, false);
        if (view != null) {
            return !view.isLeaf();
        }
        return false;
    }

    /**
     * Wraps the given cells in a new group cell with default group attributes and the group marker
     * as its user object, then returns the group. The offscreen buffer is cleared so the next
     * repaint shows the new structure.
     */
    public DefaultGraphCell group(Object[] cells) {
        DefaultGraphCell groupCell = new DefaultGraphCell();
        groupCell.setUserObject(GROUP_OBJECT_ID);

        // Create a group with all attributes set to default.
        groupCell.setAttributes(model.createGroupCellAttributes(null));
        JGraphUtilities.group(this, groupCell, cells);

        clearOffscreen();
        return groupCell;
    }

    /**
     * Dissolves every selected group, leaving the other selected cells alone. The non-port
     * children of each group are collected first, because the group cells are then removed from
     * the layout cache. The freed children are then selected so the user can go on working with
     * them. A null or empty array does nothing.
     */
    public void ungroup(Object[] cells) {
        if (cells == null || cells.length <= 0)
            return;

        ArrayList groups = new ArrayList();
        ArrayList nodes = new ArrayList();

        for (Object node : cells) {
            if (isGroup(node)) {
                groups.add(node);

                int nodeChildrenCount = model.getChildCount(node);
                for (int i = 0; i < nodeChildrenCount; i++) {
                    Object child = model.getChild(node, i);

                    // Ports hang under the group cell too, but they are not nodes to reselect.
                    if (child instanceof Port)
                        continue;

                    nodes.add(child);
                }
            }
        }

        getGraphLayoutCache().remove(groups.toArray());
        setSelectionCells(nodes.toArray());
        clearOffscreen();
    }

    /**
     * Shows only the jobs whose folder equals folderId, hiding the others through the Layout
     * cache. At the same time it measures the visible extent. If the extent exceeds the current
     * size, the component is enlarged to it plus the margin, then scrolled to that corner. The
     * editor is told to recompute its zoom afterwards, since the visible extent has changed.
     */
    public void showFolder(JID folderId) {
        setVisibleFolder(folderId);

        double maxRight = 0;
        double maxBottom = 0;
        Object[] cells = JGraphUtilities.getAll(this);
        for (Object cell : cells) {
            if (cell instanceof DefaultGraphCell) {
                // Any exception while reading one cell's job or folder is swallowed, so that cell
                // is skipped and the rest are still processed.
                try {
                    if (((DefaultGraphCell) cell).getUserObject() instanceof JobNode) {
                        JobNode jobNode = (JobNode) ((DefaultGraphCell) cell)
                                .getUserObject();
                        JobProperties job = jobNode.getJob();
                        boolean isFolder = job.getFolderId().equals(folderId);

                        ((Layout) getGraphLayoutCache()).setVisible(cell,
                                isFolder);

                        if (!isFolder)
                            continue;

                        Rectangle2D r = GraphConstants
                                .getBounds(((DefaultGraphCell) cell)
                                        .getAttributes());
                        if (r == null)
                            continue;
                        double right = r.getX() + r.getWidth();
                        double bottom = r.getY() + r.getHeight();
                        if (right > maxRight)
                            maxRight = right;
                        if (bottom > maxBottom)
                            maxBottom = bottom;
                    }
                } catch (Exception E) {
                }

            }
        }
        // When no visible job has a positive extent, the size and scroll position are left as they
        // are.
        if (maxRight > 0 || maxBottom > 0) {
            Point2D offPoint2D = new Point2D.Double(maxRight + FRAME_MARGIN,
                    maxBottom + FRAME_MARGIN);

            // The component only grows here; it is never shrunk to fit a smaller folder.
            if (getWidth() < offPoint2D.getX() || getHeight() < offPoint2D.getY()) {
                Dimension d = new Dimension((int)offPoint2D.getX(),
                        (int)offPoint2D.getY());
                setSize(d);
                setPreferredSize(d);
            }
            
            scrollPointToVisible(offPoint2D);
        }

        dependenciesEditor.invalidateZoom();
    }

    /**
     * Clears the folder filter, marks every cell visible again and lets the editor recompute its
     * zoom.
     */
    public void showAll() {
        setVisibleFolder(null);
        ((Layout) getGraphLayoutCache()).setVisible(JGraphUtilities
                .getAll(this), true);
        dependenciesEditor.invalidateZoom();
    }

    /**
     * Layout cache whose visibility rule follows the enclosing graph's visibleFolder. Folder
     * filtering happens here rather than in the model, so hidden cells stay in the model.
     */
    public class Layout extends GraphLayoutCache {

        public Layout(DependencyGraphModel model, DefaultCellViewFactory factory,
                boolean partial) {
            super(model, factory, partial);
        }

        /**
         * Edges, ports and job cells are always visible when no folder is set. With a folder set,
         * a job cell is visible if its job is in that folder, and an edge only if both of its jobs
         * are. Other DefaultGraphCells, including group cells, are hidden. Remaining objects are
         * visible only if they are groups with at least one visible DefaultGraphCell child.
         */
        public boolean isVisible(Object cell) {
            if (cell instanceof DefaultEdge) {
                if (visibleFolder == null)
                    return true;
                DependencyGraphModel.DependencyEdge edge = (DependencyGraphModel.DependencyEdge) cell;
                DefaultPort source = (DefaultPort) edge.getSource();
                DefaultPort target = (DefaultPort) edge.getTarget();
                // An edge not yet attached at both ends, or attached to a cell without a job, has
                // no folder to test and is hidden.
                if (source == null || target == null)
                    return false;
                DefaultGraphCell sourceCell = (DefaultGraphCell) source
                        .getParent();
                DefaultGraphCell targetCell = (DefaultGraphCell) target
                        .getParent();
                JobNode sourceNode = (JobNode) sourceCell.getUserObject();
                JobNode targetNode = (JobNode) targetCell.getUserObject();
                
                if (sourceNode == null || targetNode == null)
                    return false;
                
                JobProperties sourceJob = sourceNode.getJob();
                JobProperties targetJob = targetNode.getJob();
                return sourceJob.getFolderId().equals(visibleFolder)
                        && targetJob.getFolderId().equals(visibleFolder);
            } else if (cell instanceof DefaultPort) {
                if (visibleFolder == null)
                    return true;
                DefaultPort port = (DefaultPort) cell;
                DefaultGraphCell parent = (DefaultGraphCell) port.getParent();
                
                // A port can be of two kinds: job node ports or group ports.
                // The group ports have as a parent a string (the group name)
                // and not a JobNode, so check the kind of port first.
                if (parent.getUserObject() instanceof JobNode) {
                    JobNode parentNode = (JobNode) parent.getUserObject();
                    return parentNode.getJob().getFolderId().equals(
                        visibleFolder);
                }
                
                // Group ports fall back to the standard visibility of the cache.
                return super.isVisible(cell);
            } else if (cell instanceof DefaultGraphCell) {
                if (visibleFolder == null)
                    return true;
                DefaultGraphCell parent = (DefaultGraphCell) cell;
                if (parent.getUserObject() instanceof JobNode) {
                    JobNode parentNode = (JobNode) parent.getUserObject();
                    return parentNode.getJob().getFolderId().equals(
                            visibleFolder);
                }
                return false;
            } else if (!DependencyGraph.this.isGroup(cell)) {
                return false;
            } else {
                // Checks if any of the child nodes is visible
                int noOfChildren = DependencyGraph.this.model.getChildCount(cell);
                for (int i = 0; i < noOfChildren; i++) {
                    Object child = DependencyGraph.this.model.getChild(cell, i);
                    if (child instanceof DefaultGraphCell
                            && isVisible(child))
                        return true;
                }
                return false;
            }
        }
    }

    /**
     * Opens the edge dialog when the user double-clicks while a dependency edge is the selected
     * cell.
     */
    private class GraphMouseInputAdapter extends MouseInputAdapter {

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                popupTrigger(e);
            }
        }

        public void popupTrigger(MouseEvent e) {
            // The action acts on the current selection, not on the cell under the click, so it
            // depends on the first click having selected the edge.
            Object c = getSelectionCell();
            
            if (c != null && c instanceof DependencyGraphModel.DependencyEdge) {
                dependenciesEditor
                        .showEdgeDialog((DependencyGraphModel.DependencyEdge) c);
            }
        }
    }

    private class GraphKeyListener implements KeyListener {

        /**
         * The Delete key runs the same checked removal as removeSelected.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                removeSelected();
            }
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }

    }

    /**
     * Draws vertices as RoundRectView and dependency edges as DependencyEdgeView; edges and ports
     * asked for as vertices, and other edge types, keep JGraph's default views.
     */
    private class CellViewFactory extends DefaultCellViewFactory {
        // Override superclass to return Custom Views
        protected VertexView createVertexView(Object v) {
            // Return a Round Rectangle Renderer for Vertices
            if (v instanceof DefaultEdge || v instanceof DefaultPort)
                return super.createVertexView(v);
            return new RoundRectView(v);
        }

        // Override superclass to return Custom Views
        protected EdgeView createEdgeView(Object e) {
            // Return a DependencyEdgeView for DependencyEdges
            return (e instanceof DependencyGraphModel.DependencyEdge) ?
                new DependencyEdgeView(e) :
                super.createEdgeView(e);
        }

    }
}
