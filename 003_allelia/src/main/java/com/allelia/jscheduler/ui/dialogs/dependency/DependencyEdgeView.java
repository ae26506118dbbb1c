/*
 * Draws dependency edges in a JGraph graph, colouring each line by the type of its JobDependency
 * and drawing labels in their own layout. DependencyEdgeView hands the graph a
 * CustomCellViewRenderer, which reads the edge attributes in installAttributes and then overrides
 * the line colour from the dependency. getLabelSize, getLabelBounds and paintLabel measure and
 * draw multi-line labels split on newlines. paintLabel sizes the label with the attribute font but
 * draws it two points smaller.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.ui.uimodels.DependencyGraphModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;

public class DependencyEdgeView extends EdgeView {
	/**
	 * Each edge view holds its own renderer instance, so the colours set in installAttributes
	 * belong to that edge.
	 */
	private EdgeRenderer renderer = new CustomCellViewRenderer();

	public DependencyEdgeView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
	   return renderer;
    }

	/**
	 * An inner, non-static class, so each renderer is tied to the DependencyEdgeView that created
	 * it.
	 */
	public class CustomCellViewRenderer extends EdgeRenderer {
        protected void installAttributes(CellView view) {
	        AttributeMap map = view.getAllAttributes();
			beginDeco = GraphConstants.getLineBegin(map);
			beginSize = GraphConstants.getBeginSize(map);
			beginFill = GraphConstants.isBeginFill(map) && isFillable(beginDeco);
			endDeco = GraphConstants.getLineEnd(map);
			endSize = GraphConstants.getEndSize(map);
			endFill = GraphConstants.isEndFill(map) && isFillable(endDeco);
			lineWidth = GraphConstants.getLineWidth(map);
			lineStyle = GraphConstants.getLineStyle(map);
			lineDash = GraphConstants.getDashPattern(map);
			dashOffset = GraphConstants.getDashOffset(map);
			borderColor = GraphConstants.getBorderColor(map);
			Color lc = GraphConstants.getLineColor(map);
			setForeground((lc != null) ? lc : defaultForeground);
			
            // get the edge from the view by casting up the object
            DependencyGraphModel.DependencyEdge edge = (DependencyGraphModel.DependencyEdge) view.getCell();
            // get the edge user object
            JobDependency dep = (JobDependency) edge.getUserObject();
            // dependency types 2 and 3 are drawn red, type 4 dark red,
            // everything else black
            Color depLine = Color.BLACK;
            if (dep.hasDependencyType (NotificationEvents.ON_FAILS) || dep.hasDependencyType (NotificationEvents.ON_FILE_NOT_FOUND)) {
                depLine = Color.RED;
            } else if (dep.hasDependencyType (NotificationEvents.ON_LATE_START)) {
                depLine = Color.RED.darker().darker();
            }
            // Replaces the line colour set from the attributes, so the GraphConstants line colour
            // never shows on these edges.
            setForeground (depLine);
            
			Color bg = GraphConstants.getBackground(map);
			setBackground((bg != null) ? bg : defaultBackground);
			setGradientColor(GraphConstants.getGradientColor(map));
			setOpaque(GraphConstants.isOpaque(map));
			setFont(GraphConstants.getFont(map));
			Color fc = GraphConstants.getForeground(map);
			// When no foreground attribute is set, the label text takes the dependency colour
			// chosen above.
			fontColor = (fc != null) ? fc : getForeground();
			fontGraphics.setFont(getFont());
			metrics = fontGraphics.getFontMetrics();
			labelTransformEnabled = GraphConstants.isLabelAlongEdge(map);
        }

		public Dimension getLabelSize(String label) {
			// Re-applies the current view so the attributes and fonts are fresh before measuring.
			setView(view);
			if (label != null && label.length() > 0) {
				fontGraphics.setFont(GraphConstants.getFont(view.getAllAttributes()));
				metrics = fontGraphics.getFontMetrics();
				metrics.stringWidth(label);
				int height = metrics.getHeight();
				// Empty lines between consecutive newlines are skipped. For "a\nbb" the size is
				// two line heights high and as wide as "bb".
				StringTokenizer st = new StringTokenizer(label, "\n", false);
				int h = 0;
				int w = 0;
				while (st.hasMoreTokens()) {
					h += height;
					w = Math.max(w, metrics.stringWidth(st.nextToken()));
				}
				return new Dimension(w, h);
			}
			return null;
		}

		void setView(CellView view) {
			if (view instanceof EdgeView) {
				this.view = (EdgeView) view;
				// Switching views recomputes every attribute, including the dependency colour.
				installAttributes(this.view);
			} else {
				this.view = null;
			}
		}
		
		public Rectangle2D getLabelBounds(Point2D point, Dimension d, String label) {
			if (point != null && d != null) {
				// Gives about one and a half times the label size, plus one. For point (100,50)
				// and size 40x20 this is x 80, y 40, width 61, height 31.
				Rectangle2D r = new Rectangle2D.Double(point.getX() - d.width/2,  point.getY() - d.height/2, d.width + d.width/2 + 1, d.height + d.height/2 + 1);
				return r;
			}
			return null;
		}
		
		protected void paintLabel(Graphics g, String label, Point2D point, boolean selected) {
			if (point == null || label == null || label.length() <= 0)
				return;
			Dimension d = getLabelSize(label);
			Font f = GraphConstants.getFont(view.getAllAttributes());
			// The label is drawn two points smaller in a plain style than the font used to measure
			// it in getLabelSize.
			f = f.deriveFont(Font.PLAIN, f.getSize()-2);
			fontGraphics.setFont(f);
			metrics = fontGraphics.getFontMetrics();
			int height = metrics.getHeight();

			int w = d.width;
			int h = d.height;
			Graphics2D g2 = (Graphics2D) g;
			g2.translate(point.getX(), point.getY());
			if (isOpaque() && selected) {
				g.setColor(getBackground());
				g.fillRect((int) (-w / 2.0 - 1), (int) (-h / 2.0 - 1), w + 2, h + 2);
			}
			if (borderColor !=null && selected) {
				g.setColor(borderColor);
				g.drawRect((int) (-w / 2.0 - 1), (int) (-h / 2.0 - 1), w + 2, h + 2);
			}
			g.setFont(f);
			g.setColor(fontColor);
			// Text starts one line height down and 4 pixels right of the label point, while the
			// selection box is centred on that point.
			int dy = height;
			int dx = 4;
			StringTokenizer st = new StringTokenizer(label, "\n", false);
			while (st.hasMoreTokens()) {
				g.drawString(st.nextToken(), dx, dy);
				dy += height;
			}
		}
	}
    
}
