/*
 * Keeps a JGraph model of job dependencies in step with the scheduler's job database: each job is
 * a cell with one port, and each parent-to-child dependency is a DependencyEdge joining the two
 * ports. init rebuilds the whole graph from the stored dependencies, placing cells at their saved
 * coordinates or at computed free spots, and applyChanges writes every edge and its endpoint
 * positions back to the database. Two notifier listeners registered in the constructor patch the
 * graph when jobs are deleted, updated or created, and the canUpdate flag silences them while
 * applyChanges saves. setGraphUtils must be called before any method that sizes cells, because
 * utils is read without a check.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.dialogs.dependency.GraphUtils;
import com.allelia.jscheduler.ui.dialogs.dependency.JobDependenciesEditor;
import com.allelia.jscheduler.ui.dialogs.dependency.JobNode;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;

import org.apache.log4j.Logger;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphUndoManager;

public class DependencyGraphModel extends DefaultGraphModel {

    /**
     * Source of the job database and of the notifier that both inner listeners are registered
     * with.
     */
    private Business business;
    private Logger log = Logger.getLogger(DependencyGraphModel.class);
    private static final String RES_PREFIX = "DependencyGraphModel.";
    private static final int WIDTH = 80;
    private static final int HEIGHT = 30;
    private static final Color LIGHT_YELOW = Color.yellow.brighter().brighter();
    private static final Color LIGHT_GREEN = Color.green.brighter().brighter();
    private static final Color LIGHT_BLUE = new Color(160, 210, 255);
    private static final Color LIGHT_GRAY = new Color(220, 220, 220);
    private static final Color FORE_COLOR = Color.white;
    private static final Color INACTIVE_BACK_COLOR = LIGHT_YELOW;
    private static final Color ACTIVE_BACK_COLOR = LIGHT_GREEN;
    private static final Color GROUP_BACK_COLOR = LIGHT_BLUE;
    private static final Color BORDER_COLOR = Color.BLACK;
    private static final Color INACTIVE_LINE_COLOR = Color.BLACK;
    private static final Color PROTECTED_JOB_LINE_COLOR = Color.BLUE;
    public static final Color GRID_COLOR = LIGHT_GRAY;
    /**
     * Supplies computeHeight for new cells; it stays null until setGraphUtils is called.
     */
    private GraphUtils utils;
    private JobDeletedListener deleteListener = new JobDeletedListener();
    private JobUpdatedListener updateListener = new JobUpdatedListener();
    /**
     * Cached editor change listener, looked up on the first job event and then reused so it can be
     * detached while external changes are applied.
     */
    private GraphModelListener editorListener = null;
    /**
     * While false, both job listeners ignore their events; applyChanges clears it for the length
     * of its save.
     */
    private boolean canUpdate = true;

    /**
     * for insert new cells new cells can't overlay old ones
     */
    private Point2D newCellCoordinates;

    public DependencyGraphModel(Business business) {
        super();
        this.business = business;
        business.getNotifier().addListener(deleteListener);
        business.getNotifier().addListener(updateListener);
    }

    /**
     * Fills map with a raised cell 90 wide (WIDTH plus 10) and HEIGHT tall at x,y, a background
     * two steps darker than color, a gradient three steps brighter, and white bold 12 point text,
     * then returns the same map.
     */
    public static Map createBounds(AttributeMap map, int x, int y, Color color) {
        Rectangle2D bounds = map.createRect(x, y, WIDTH + 10, HEIGHT);

        GraphConstants.setBounds(map, bounds);
        GraphConstants.setBorder(map, BorderFactory.createRaisedBevelBorder());

        GraphConstants.setBackground(map, color.darker().darker());
        GraphConstants.setGradientColor(map, color.brighter().brighter().brighter());
        GraphConstants.setForeground(map, FORE_COLOR);
        GraphConstants.setFont(map, GraphConstants.DEFAULTFONT.deriveFont(Font.BOLD, 12));
        GraphConstants.setOpaque(map, true);
        return map;
    }


    /**
     * Handles a drop from the job tree at point. A single job is added only when its protection
     * level is SECURE_NONE; otherwise an error dialog is shown. For a folder, each job not yet in
     * the graph is placed in a row starting at point, 100 pixels apart. Jobs already present are
     * skipped without moving x, so a drop at (10,50) of jobs A, B (present), C puts A at (10,50)
     * and C at (110,50).
     */
    public void insertFromTree(JID id, int type, Point point) {
        JobDb jobDb = business.getJobDb();
        if (type == ModelItem.TYPE_JOB) {
            try {
                JobProperties job = jobDb.getJob(id);
                if (job.getProtectionLevel() == JobProperties.SECURE_NONE) {
                    insertJobNode(job, point);
                } else {
                    String title = Resources.get(RES_PREFIX + "title");
                    CustomOptionPane.showMessageDialog(null, Resources.get(RES_PREFIX + "protected"), title, JOptionPane.ERROR_MESSAGE);
                }
            } catch (SchedException err) {
                log.error("Can't get job definition", err);
            }
        } else if (type == ModelItem.TYPE_FOLDER) {
            try {
                SchedIterator jobs = jobDb.getJobsByFolder(id);
                int x = point.x;
                int y = point.y;

                while (jobs.hasNext()) {
                    JobProperties job = (JobProperties) jobs.next();
                    if (!containsJobNode(job)) {
                        insertJobNode(job, new Point(x, y));
                        x += 100;
                    }
                }
            } catch (SchedException err) {
                log.error("Can't get job definition", err);
            }
        }
    }

    /**
     * Saves the graph as the full dependency list. Each edge becomes a JobDependency built from
     * its source (parent) and target (child) jobs, keeping the edge's type flags. The bounds of
     * both end cells are copied into the jobs' coordinates so init can restore the layout, which
     * means a job with no edges has no position saved here.
     */
    public void applyChanges() {

        //don't need updates
        canUpdate = false;

        JobDb jobDb = business.getJobDb();
        List dependencies = new ArrayList();
        Object[] roots = getRoots(this);
        List edges = new ArrayList();
        for (Object root : roots) {
            if (root instanceof DependencyEdge) {
                edges.add(root);
            }
        }
        DependencyEdge edge;
        JobProperties parent;
        JobProperties child;
        DefaultGraphCell cell;
        for (Object edge1 : edges) {
            edge = (DependencyEdge) edge1;
            cell = (DefaultGraphCell) ((DefaultPort) edge.getSource()).getParent();
            parent = ((JobNode) cell.getUserObject()).getJob();
            parent.setCoordinates(getCoordinatesAsList(cell));
            cell = (DefaultGraphCell) ((DefaultPort) edge.getTarget()).getParent();
            child = ((JobNode) cell.getUserObject()).getJob();
            child.setCoordinates(getCoordinatesAsList(cell));
            JobDependency job = new JobDependency(parent, child);
            edge.saveDependencyInfo(job);
            dependencies.add(job);
            log.debug("**************:  " + job);
        }
        try {
            jobDb.updateDependencies(dependencies);
        } catch (SchedException err) {
            log.error(err);
        }

        //need to allow to update again in event handler thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                canUpdate = true;
            }

        });
    }


    /**
     * Stores bounds as four Integers in the order x, y, width, height, each cut to int;
     * getCoordinatesAsRect reads them back in the same order.
     */
    private PrimitiveList getCoordinatesAsList(DefaultGraphCell cell) {
        Rectangle2D bounds = (Rectangle2D) cell.getAttributes().get("bounds");
        PrimitiveList list = new PrimitiveList(BusinessObject.INTEGER_TYPE);
        list.add(new Integer((int) bounds.getX()));
        list.add(new Integer((int) bounds.getY()));
        list.add(new Integer((int) bounds.getWidth()));
        list.add(new Integer((int) bounds.getHeight()));
        return list;
    }

    /**
     * Returns null when fewer than four values are stored, for example a job never saved with a
     * layout; callers then compute a position.
     */
    private Rectangle2D getCoordinatesAsRect(PrimitiveList list) {
        Rectangle2D rect;
        if (list.size() >= 4) {
            rect = new Rectangle2D.Double(
                    ((Integer) list.get(0)).intValue(),
                    ((Integer) list.get(1)).intValue(),
                    ((Integer) list.get(2)).intValue(),
                    ((Integer) list.get(3)).intValue());
        } else
            rect = null;
        return rect;
    }

    /**
     * Empties the graph by removing every root together with its child ports, then re-adds each
     * stored dependency. newCellCoordinates is reset first so unplaced cells start again at
     * (20,20). A job that takes part in no dependency is not shown.
     */
    public void init() {
        try {
            List roots = new ArrayList();
            Enumeration children;
            for (Object root : getRoots(this)) {
                roots.add(root);                //add parent
                children = ((DefaultGraphCell) root).children();
                while (children.hasMoreElements())
                    roots.add(children.nextElement());
            }
            remove(roots.toArray());

            List dependencies = business.getJobDb().getDependencies();
            newCellCoordinates = new Point2D.Double(20, 20);

            for (Object dependency : dependencies) {
                addDependency((JobDependency) dependency);
            }
        } catch (SchedException err) {
            log.error("getDependencies", err);
        }
    }

    /**
     * Lets the root scans skip edges and any cell whose user object is not a JobNode.
     */
    private boolean isJobNode(DefaultGraphCell cell) {
        if (cell == null)
            return false;
        Object userObject = cell.getUserObject();
        if (userObject == null)
            return false;
        return (cell.getUserObject()instanceof JobNode);
    }

    /**
     * Matches by job id rather than by object, so a fresh JobProperties loaded from the database
     * still finds its cell. Returns null when the job is not shown; the scan is linear over the
     * roots.
     */
    private DefaultGraphCell findDefaultGraphCell(JobProperties job) {

        Collection c = getRoots();
        for (Object aC : c) {
            DefaultGraphCell cell = (DefaultGraphCell) aC;
            if (isJobNode(cell) && ((JobNode) cell.getUserObject()).getJob().getId().equals(job.getId()))
                return cell;
        }
        return null;
    }

    /**
     * A point is taken as occupied when it falls inside any job cell's bounds widened by 5 pixels
     * to the right and bottom, which keeps a small gap between cells.
     */
    public boolean isPointEmpty(double x, double y) {
        Collection c = getRoots();
        Iterator iter = c.iterator();
        DefaultGraphCell cell;
        while (iter.hasNext()) {
            cell = (DefaultGraphCell) iter.next();
            if (isJobNode(cell)) {
                Rectangle2D bounds = (Rectangle2D) cell.getAttributes().get("bounds");
                Rectangle rect = new Rectangle();
                rect.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() + 5, bounds.getHeight() + 5);
                if (rect.contains(x, y))
                    return false;
            }
        }
        return true;
    }

    /**
     * With cells 30 high at (10,10) and (10,40), the probes at y=10, 30 and 50 are occupied (the
     * second cell covers y 40 to 75), and the result is (10,70).
     */
    public Point findEmptySlot() {
        // walk down the left column until a free spot is found
        int x = 10;
        int y;
        for (y = 10; !isPointEmpty(x, y); y += 20) {
        }
        return new Point(x, y);
    }

    /**
     * Requires setGraphUtils. The height is the computed text height less 20, but at least 20, and
     * the width is WIDTH. getDefaultGraphCell returns any existing cell unchanged, so inserting a
     * job twice does not add a second node.
     */
    public void insertJobNode(JobProperties job, Point point) {
        int height = utils.computeHeight(job, WIDTH) - 20;
        if (height < 20)
            height = 20;
        getDefaultGraphCell(job, new Rectangle2D.Double(point.x, point.y, WIDTH, height));
    }

    /**
     * Also removes the cell's port and every edge attached to it, so no edge is left dangling.
     */
    public void removeJobNode(JobProperties job) {
        DefaultGraphCell cell = findDefaultGraphCell(job);
        if (cell != null)
            removeDefaultGraphCell(cell);
    }

    /**
     * Finds the node by id and hands it to the JobProperties overload, which looks it up again by
     * that same id.
     */
    public void removeJobNode(JID id) {
        Collection c = getRoots();
        for (Object aC : c) {
            DefaultGraphCell cell = (DefaultGraphCell) aC;
            if (isJobNode(cell)) {
                JobNode jobNode = (JobNode) cell.getUserObject();
                if (jobNode.getJob().getId().equals(id)) {
                    removeJobNode(jobNode.getJob());
                    break;
                }
            }
        }
    }

    /**
     * Collects every port of the cell followed by that port's edges; each child is cast to
     * DefaultPort, so cells must hold only ports as children.
     */
    private List getPortEdgeList(DefaultGraphCell cell) {
        List list = new ArrayList(50);
        Enumeration children = cell.children();
        DefaultPort port;
        Iterator edges;
        while (children.hasMoreElements()) {
            port = (DefaultPort) children.nextElement();
            list.add(port);
            edges = port.edges();
            while (edges.hasNext())
                list.add(edges.next());
        }
        return list;
    }

    /**
     * Same walk as getPortEdgeList but returns only the edges, leaving the ports in place.
     */
    private List getEdgeList(DefaultGraphCell cell) {
        List list = new ArrayList(50);
        Enumeration children = cell.children();
        DefaultPort port;
        Iterator edges;
        while (children.hasMoreElements()) {
            port = (DefaultPort) children.nextElement();
            edges = port.edges();
            while (edges.hasNext())
                list.add(edges.next());

        }
        return list;
    }

    public void removeEdges(DefaultGraphCell cell) {
        remove(getEdgeList(cell).toArray());
    }

    public void removeAllChildren(DefaultGraphCell cell) {
        remove(getPortEdgeList(cell).toArray());
    }

    /**
     * The cell is added last, so a single remove call drops the node, its port and all its edges
     * together.
     */
    public void removeDefaultGraphCell(DefaultGraphCell cell) {
        List portEdgeList = getPortEdgeList(cell);
        portEdgeList.add(cell);
        remove(portEdgeList.toArray());
    }

    public boolean containsJobNode(JobProperties job) {
        return (findDefaultGraphCell(job) != null);
    }

    /**
     * Returns the existing cell for job, or creates one at rect with one port as child 0.
     * addDependency and removeDependency rely on child 0 being that port.
     */
    public DefaultGraphCell getDefaultGraphCell(JobProperties job, Rectangle2D rect) {
        DefaultGraphCell cell = findDefaultGraphCell(job);
        if (cell == null) {
            cell = new DefaultGraphCell(new JobNode(job));
            Map map = new Hashtable();
            map.put(cell, createCellAttributes(rect));

            DefaultPort port = new DefaultPort();
            cell.add(port);
            insert(new Object[]{cell}, map, null, null, null);
        }
        return cell;
    }


    /**
     * x and y pick a side of near: -1 before, 0 centred, 1 after, with space pixels between the
     * two. For the horizontal case -1 the gap is computed from WIDTH, not from the width argument.
     * A value outside -1..1 leaves that coordinate at 10. Example: near (100,100,80,40), x=0, y=1,
     * space 50, height 30 gives left 100+40-40=100 and top 140+50=190.
     */
    private void calcNearRectangle(Rectangle2D near, Rectangle2D rect, int x, int y, int space, int height, int width) {
        int left = 10;
        int top = 10;
        switch (x) {
            case -1:
                left = (int) near.getMinX() - space - WIDTH;
                break;
            case 0:
                left = (int) (near.getX() + near.getWidth() / 2 - WIDTH / 2);
                break;
            case 1:
                left = (int) near.getMaxX() + space;
                break;
        }

        switch (y) {
            case -1:
                top = (int) (near.getMinY() - space - height);
                break;
            case 0:
                top = (int) (near.getY() + near.getHeight() / 2 - height / 2);
                break;
            case 1:
                top = (int) (near.getMaxY() + space);
                break;

        }

        rect.setRect(left, top, width, height);

    }


    /**
     * With no near, the next free slot is used. Otherwise candidate spots beside near are tried in
     * order, and the first that fits inside the (0,0)-(1000000,1000000) area is kept. root true
     * means the new cell is a child placed next to its parent, so below is tried first; otherwise
     * above is tried first. Example for a parent at (100,10,80,40) with height 30: above gives top
     * -70 and left gives left -30, both outside, so right gives (230,15). If none fits, the last
     * candidate tried is returned anyway.
     */
    private Rectangle2D calcBestRectangle(Rectangle2D near, boolean root, int height) {
        Rectangle2D result = new Rectangle2D.Double();

        if (near == null)    //if parent doesn't already exist
        {
            result.setRect(newCellCoordinates.getX(), newCellCoordinates.getY(), WIDTH, height);
            // Each such cell moves the slot right by 230 (150 plus WIDTH) while keeping y, so
            // unplaced cells form a row: 20, 250, 480 and so on.
            newCellCoordinates.setLocation(newCellCoordinates.getX() + 150 + WIDTH, newCellCoordinates.getY());
            return result;
        }

        int space = 50;
        Rectangle bounds = new Rectangle(0, 0, 1000000, 1000000);

        if (!root) {
            calcNearRectangle(near, result, 0, -1, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
            calcNearRectangle(near, result, -1, 0, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
            calcNearRectangle(near, result, 1, 0, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
            calcNearRectangle(near, result, 0, 1, space, height, WIDTH);
            if (bounds.contains(result))
                return result;

        } else   //add child
        {
            calcNearRectangle(near, result, 0, 1, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
            calcNearRectangle(near, result, -1, 0, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
            calcNearRectangle(near, result, 1, 0, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
            calcNearRectangle(near, result, 0, -1, space, height, WIDTH);
            if (bounds.contains(result))
                return result;
        }
        return result;
    }

    /**
     * The position already shown in the graph wins over the one saved with the job, so a node that
     * is already placed is never moved by a later dependency.
     */
    private Rectangle2D getJobCoordinates(JobProperties job) {
        DefaultGraphCell cell;
        Rectangle2D rect = null;

        cell = findDefaultGraphCell(job);
        if (cell != null) // already exists in the graph
            rect = (Rectangle2D) cell.getAttributes().get("bounds");
        if (rect == null)
            //take the coordinates stored with the job
        {
            rect = getCoordinatesAsRect(job.getCoordinates());
        }
        return rect;
    }

    /**
     * Places any missing end next to the one that already has a position; if neither has one, both
     * go to the next free slots. It then inserts an edge from the parent's port to the child's
     * port. A dependency with a null end is ignored, and utils must be set.
     */
    public void addDependency(JobDependency dep) {
        JobProperties parent = dep.getParent();
        JobProperties child = dep.getChild();
        if (parent == null || child == null) return;

        Rectangle2D rect1 = getJobCoordinates(parent);
        Rectangle2D rect2 = getJobCoordinates(child);

        int height1 = utils.computeHeight(parent, WIDTH);
        int height2 = utils.computeHeight(child, WIDTH);

        if (rect1 != null && rect2 == null)
            rect2 = calcBestRectangle(rect1, true, height2);
        else if (rect1 == null && rect2 != null)
            rect1 = calcBestRectangle(rect2, false, height1);
        else if (rect1 == null && rect2 == null) {
            rect1 = calcBestRectangle(null, false, height1);
            rect2 = calcBestRectangle(null, false, height2);
        }

        DefaultGraphCell cell1 = getDefaultGraphCell(parent, rect1);
        DefaultGraphCell cell2 = getDefaultGraphCell(child, rect2);
        DefaultPort port1 = (DefaultPort) cell1.getChildAt(0);

        DefaultPort port2 = (DefaultPort) cell2.getChildAt(0);

        ConnectionSet cs = new ConnectionSet();
        Map attr = new AttributeMap();
        DependencyEdge edge = new DependencyEdge(dep, attr);
        cs.connect(edge, port1, port2);

        // attr was filled by the DependencyEdge constructor with the edge's own attributes keyed
        // by the edge, so insert applies its arrow and line colour.
        insert(new Object[]{edge}, attr, cs, null, null);
    }


    /**
     * Removes only the first edge found that is attached to both the parent's and the child's
     * port. Nothing happens when either job is not shown.
     */
    public void removeDependency(JobDependency dep) {
        JobProperties parent = dep.getParent();
        JobProperties child = dep.getChild();
        if (parent == null || child == null) return;
        DefaultGraphCell childCell = findDefaultGraphCell(child);
        DefaultGraphCell parentCell = findDefaultGraphCell(parent);
        if (childCell == null || parentCell == null) return;
        DefaultPort childPort = (DefaultPort) childCell.getChildAt(0);
        DefaultPort parentPort = (DefaultPort) parentCell.getChildAt(0);
        Set set = parentPort.getEdges();
        Iterator iterator = childPort.edges();
        Object edge;
        while (iterator.hasNext()) {
            edge = iterator.next();
            if (set.contains(edge)) {
                remove(new Object[]{edge});
                break;
            }
        }

    }

    /**
     * Refreshes a job's node after an external change, then brings its edges in line with the
     * database. The new JobNode is set both as user object and as the "value" attribute and pushed
     * through edit, so views and listeners see the change. The first pass adds database
     * dependencies that no edge matches. The second pass uses the roots taken before those
     * additions: a matching edge gets the fresh dependency and its line colour, and an unmatched
     * edge is removed only if it touches this job.
     */
    public void updateJobNode(JobProperties job) {

        DefaultGraphCell cell = findDefaultGraphCell(job);
        if (cell != null) {
            JobNode jobNode = new JobNode(job);
            cell.setUserObject(jobNode);
            Map attr = cell.getAttributes();
            attr.put("value", jobNode);
            Map nestedMap = new HashMap();
            nestedMap.put(cell, attr);
            edit(nestedMap, null, null, null);
        }

        try {
            //check new dependencies
            boolean found;
            JobDependency dep;
            DependencyEdge edge;
            List dependencies = business.getJobDb().getDependenciesForJob(job.getId());
            int depSize = dependencies.size();
            Object[] roots = getRoots(this);
            int rootSize = roots.length;
            for (int i = 0; i < depSize; ++i) {
                dep = (JobDependency) dependencies.get(i);
                found = false;
                for (int k = 0; k < rootSize; ++k) {
                    Object root = roots[k];
                    if (root instanceof DependencyEdge) {
                        edge = (DependencyEdge) root;
                        // Edges are compared through getDependency, which rebuilds the dependency
                        // from the current end cells, so the check follows the jobs the edge
                        // actually connects.
                        if (dep.equals(getDependency(edge))) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                    addDependency(dep);
            }

            //check removed dependencies
            for (int i = 0; i < rootSize; ++i) {
                Object root = roots[i];
                found = false;
                if (root instanceof DependencyEdge) {
                    edge = (DependencyEdge) root;
                    dep = getDependency(edge);
                    for (int k = 0; k < depSize; ++k) {
                        JobDependency item = (JobDependency) dependencies.get(k);
                        if (item.equals(dep)) {
                            edge.setDependency(item);
                            found = true;
                            break;
                        }
                    }
                    if (!found &&
                            (dep.getParent().getId().equals(job.getId()) ||
                                    dep.getChild().getId().equals(job.getId())))
                        removeDependency(dep);
                }
            }

        } catch (SchedException err) {
            log.error("getDependenciesForJob", err);
        }
    }

    /**
     * Builds a new JobDependency from the jobs at the edge's source and target cells and copies
     * the edge's dependency type flags onto it. Every edge must be connected at both ends to ports
     * of job cells, or the casts fail.
     */
    public JobDependency getDependency(DependencyEdge edge) {
        DefaultGraphCell srcCell = (DefaultGraphCell) ((DefaultPort) edge.getSource()).getParent();
        JobNode srcJobNode = (JobNode) srcCell.getUserObject();
        DefaultGraphCell dstCell = (DefaultGraphCell) ((DefaultPort) edge.getTarget()).getParent();
        JobNode dstJobNode = (JobNode) dstCell.getUserObject();
        JobDependency dep = new JobDependency(srcJobNode.getJob(), dstJobNode.getJob());
        edge.saveDependencyInfo(dep);
        return dep;
    }

    public void setGraphUtils(GraphUtils utils) {
        this.utils = utils;
    }

    /**
     * Returns the first registered listener that is the editor's ChangeListener, or null when the
     * editor has not registered one.
     */
    private GraphModelListener findEditorListener() {
        //find volatile listener
        GraphModelListener editorListener = null;
        GraphModelListener[] listeners = getGraphModelListeners();
        for (GraphModelListener listener : listeners) {
            if (listener instanceof JobDependenciesEditor.ChangeListener) {
                editorListener = listener;
                break;
            }
        }
        return editorListener;
    }

    /**
     * Calls die() on each registered undo listener that is the editor's undo manager, so undo
     * history taken before an external change is retired. GRAPH_CHANGED is fired once for each
     * such manager found.
     */
    public void clearUndoEvents() {
        UndoableEditListener[] listeners = getUndoableEditListeners();

        int count = listeners.length;
        for (int i = 0; i < count; ++i)
            if (listeners[i] instanceof JobDependenciesEditor.DependencyUndoManger) {
                ((GraphUndoManager) listeners[i]).die();
                business.getNotifier().fire(new SchedEvent(this, SchedEvent.GRAPH_CHANGED));
            }

    }


    /**
     * Selected-state look: green background, yellow gradient and black border; pt does not affect
     * the result.
     */
    protected Map createSelectedCellAttributes(Point pt) {


        Map map = new Hashtable();

        GraphConstants.setGradientColor(map, INACTIVE_BACK_COLOR);
        GraphConstants.setBorderColor(map, BORDER_COLOR);
        GraphConstants.setBackground(map, ACTIVE_BACK_COLOR);

        return map;
    }

    /**
     * A null rect falls back to (10,10) at WIDTH by HEIGHT. Resizing is switched off, so cell
     * sizes only change through code.
     */
    protected Map createCellAttributes(Rectangle2D rect) {
        Map map = new Hashtable();
        if (rect == null)
            rect = new Rectangle2D.Double(10, 10, WIDTH, HEIGHT);
        GraphConstants.setBounds(map, rect);
        GraphConstants.setResize(map, false);
        GraphConstants.setGradientColor(map, INACTIVE_BACK_COLOR);
        GraphConstants.setBorderColor(map, BORDER_COLOR);
        GraphConstants.setBackground(map, FORE_COLOR);
        GraphConstants.setOpaque(map, true);
        return map;
    }


    /**
     * Group cells use the same defaults at twice the width and height, with a light blue fill and
     * gradient.
     */
    public AttributeMap createGroupCellAttributes(Rectangle2D rect) {
        AttributeMap map = new AttributeMap();
        if (rect == null)
            rect = new Rectangle2D.Double(10, 10, WIDTH * 2, HEIGHT * 2);
        GraphConstants.setBounds(map, rect);
        GraphConstants.setResize(map, false);
        GraphConstants.setGradientColor(map, GROUP_BACK_COLOR);
        GraphConstants.setBorderColor(map, BORDER_COLOR);
        GraphConstants.setBackground(map, GROUP_BACK_COLOR);
        GraphConstants.setOpaque(map, true);
        return map;
    }

    /**
     * Reacts to JOB_DELETED by removing the deleted job's node, whose JID is the event source. The
     * editor listener is detached for the removal so the editor does not record it as a user edit,
     * and undo history is retired because it may refer to the removed node.
     */
    private class JobDeletedListener extends SchedListener {
        public JobDeletedListener() {
            super(SchedEvent.JOB_DELETED);
        }

        public void eventOccurred(SchedEvent e) throws SchedException {
            if (canUpdate) {
                JID id = (JID) e.getSource();
                if (editorListener == null)
                    editorListener = findEditorListener();
                if (editorListener != null)
                    removeGraphModelListener(editorListener);
                removeJobNode(id);
                clearUndoEvents();
                if (editorListener != null)
                    addGraphModelListener(editorListener);
            }
        }
    }


    /**
     * Handles both JOB_UPDATED and JOB_CREATED by reloading the job and calling updateJobNode. For
     * a job not in the graph, only dependencies it already has are added. The finally block
     * reattaches the editor listener even if loading or updating throws.
     */
    private class JobUpdatedListener extends SchedListener {
        public JobUpdatedListener() {
            super(new int[]{SchedEvent.JOB_UPDATED, SchedEvent.JOB_CREATED});
        }

        public void eventOccurred(SchedEvent e) throws SchedException {
            if (canUpdate) {
                JID id = (JID) e.getSource();
                if (editorListener == null)
                    editorListener = findEditorListener();
                if (editorListener != null)
                    removeGraphModelListener(editorListener);
                try {
                    JobProperties job = business.getJobDb().getJob(id);
                    updateJobNode(job);
                    clearUndoEvents();
                } finally {
                    if (editorListener != null)
                        addGraphModelListener(editorListener);
                }
            }
        }
    }


    /**
     * Edge that carries a JobDependency as user object and "value" attribute, drawn as a 2 pixel
     * line with an arrow at the child end. It is blue when either end has a protection level above
     * SECURE_NONE and black otherwise.
     */
    public class DependencyEdge extends DefaultEdge {
        /**
         * map is the caller's attribute map; the edge stores its attributes there under itself so
         * the following insert applies them.
         */
        public DependencyEdge(JobDependency dependency, Map map) {
            super();

            Map attr = this.getAttributes();
            setUserObject(dependency);
            attr.put("value", dependency);
            createAttributes(attr);
            JobProperties parent = dependency.getParent();
            JobProperties child = dependency.getChild();
            if (parent.getProtectionLevel() > JobProperties.SECURE_NONE || child.getProtectionLevel() > JobProperties.SECURE_NONE)
                GraphConstants.setLineColor(attr, PROTECTED_JOB_LINE_COLOR);
            else
                GraphConstants.setLineColor(attr, BORDER_COLOR);
            map.put(this, attr);
        }

        /**
         * Swaps in a dependency read from the database and recomputes the line colour. The change
         * goes through the outer model's edit so listeners see it.
         */
        public void setDependency(JobDependency dependency) {
            Map attr = this.getAttributes();

            setUserObject(dependency);
            attr.put("value", dependency);
            JobProperties parent = dependency.getParent();
            JobProperties child = dependency.getChild();
            if (parent.getProtectionLevel() > JobProperties.SECURE_NONE || child.getProtectionLevel() > JobProperties.SECURE_NONE)
                GraphConstants.setLineColor(attr, PROTECTED_JOB_LINE_COLOR);
            else
                GraphConstants.setLineColor(attr, INACTIVE_LINE_COLOR);

            Map nestedMap = new Hashtable();
            nestedMap.put(this, attr);
            DependencyGraphModel.this.edit(nestedMap, null, null, null);
        }

        /**
         * Returns a clone of the stored dependency rather than the object the edge holds.
         */
        public JobDependency getUserObjectSafe() {
            return (JobDependency) ((JobDependency) getUserObject()).clone();
        }

        /**
         * Copies the type flags at indices 0 to 4 from the dependency stored on this edge onto
         * dep. For example, if the stored dependency has only type 2 set, dep ends with 2 true and
         * 0, 1, 3 and 4 false, whatever it held before.
         */
        public void saveDependencyInfo(JobDependency dep) {
            JobDependency fromEdge = (JobDependency) getUserObject();//saved
            for (int i = 0; i < 5; i++)
                dep.setDependencyType(i, fromEdge.hasDependencyType(i));
        }

        /**
         * Straight simple routing with the label along the line, and moving is disabled so an edge
         * stays tied to its two job cells.
         */
        public void createAttributes(Map attr) {
            GraphConstants.setEndSize(attr, 6);

            GraphConstants.setLineEnd(attr, GraphConstants.ARROW_CLASSIC);
            GraphConstants.setLineWidth(attr, 2);

            GraphConstants.setRouting(attr, GraphConstants.ROUTING_SIMPLE);
            GraphConstants.setLabelAlongEdge(attr, true);
            GraphConstants.setMoveable(attr, false);
        }
    }


}
