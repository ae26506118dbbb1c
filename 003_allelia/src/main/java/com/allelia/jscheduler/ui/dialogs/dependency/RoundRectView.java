/*
 * Draws JGraph vertices as rounded rectangles. Every RoundRectView shares one static
 * RoundRectRenderer. getRendererComponent copies the cell's attributes onto that renderer. paint
 * then fills a gradient from the background colour toward a soft green when the cell is selected,
 * or a soft yellow otherwise. It lets VertexRenderer draw the text and icon, and finishes with a
 * black rounded outline.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

public class RoundRectView extends VertexView
{

  // Renderer for this view
  static RoundRectRenderer renderer = new RoundRectRenderer();

  public static final int WIDTH = 80;

  // Constructs a RoundRectView for the specified model object.
  public RoundRectView(Object cell)
  {
    super(cell);
  }

  public CellViewRenderer getRenderer()
  {
    // One renderer instance serves every cell, so its fields hold the state of the cell last
    // passed to getRendererComponent. Painting must follow that call for the same cell.
    return renderer;
  }

  static class RoundRectRenderer extends VertexRenderer
  {

    static final Color SOFT_YELOW = Color.yellow.brighter().brighter();

    static final Color SOFT_GREEN = Color.green.brighter().brighter();

    @Override
    public void paint(Graphics g)
    {
      try
      {
        // The gradient is drawn only when the cell has a gradient colour and is opaque.
        // setOpaque(false) keeps super.paint from filling a square background over the rounded
        // fill. The flag stays false until installAttributes runs again.
        if (gradientColor != null && isOpaque())
        {
          setOpaque(false);
          Graphics2D g2d = (Graphics2D) g;
          GradientPaint gradient = null;
          // The ramp runs to twice the width, so only about half of it shows. Example: an 80 by 40
          // cell spans (0,0) to (160,40), and its right edge reaches roughly the midpoint between
          // background and the soft colour.
          if (selected)
            gradient =
                                new GradientPaint(0, 0, getBackground(), getWidth() * 2, getHeight(), SOFT_GREEN, true);
          else
            gradient =
                                new GradientPaint(0, 0, getBackground(), getWidth() * 2, getHeight(), SOFT_YELOW, true);
          g2d.setPaint(gradient);
          // The 20 by 20 arc matches the one in paintSelectionBorder, so the fill and the outline
          // line up.
          g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 20, 20);
        }
        super.paint(g);
        paintSelectionBorder(g);
      }// Painting errors of this kind are ignored.
      catch (IllegalArgumentException iae)
      {
      }
    }

    public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus,
                                          boolean preview)
    {
      // Text comes from the graph unless this cell is being edited, in which case it is blanked so
      // it is not drawn under the editor. A view that is not a VertexView yields null.
      isDoubleBuffered = graph.isDoubleBuffered();
      if (view instanceof VertexView)
      {
        this.view = (VertexView) view;
        setComponentOrientation(graph.getComponentOrientation());
        if (graph.getEditingCell() != view.getCell())
        {
          Object value = graph.convertValueToString(view);
          if (value != null)
            setText(value.toString());
          else
            setText(null);
        }
        else
        {
          setText(null);
        }
        this.hasFocus = focus;
        this.childrenSelected = graph.getSelectionModel().isChildrenSelected(view.getCell());
        selected = sel;
        this.preview = preview;
        // A group cell that is not opaque has its text, border, gradient and icon cleared, so only
        // its children show. Opaque groups and leaf cells get their attributes installed.
        if (!this.view.isLeaf())
        {
          if (!GraphConstants.isOpaque(view.getAllAttributes()))
          {
            setText(null);
            setBorder(null);
            setOpaque(false);
            setGradientColor(null);
            setIcon(null);
          }
          else
          {
            installAttributes(view);
          }
        }
        else
        {
          installAttributes(view);
        }
        return this;
      }
      return null;
    }

    protected void installAttributes(CellView view)
    {
      AttributeMap map = view.getAllAttributes();
      setIcon(GraphConstants.getIcon(map));
      setOpaque(GraphConstants.isOpaque(map));
      setBorder(GraphConstants.getBorder(map));
      setVerticalAlignment(GraphConstants.getVerticalAlignment(map));
      setHorizontalAlignment(GraphConstants.getHorizontalAlignment(map));
      setVerticalTextPosition(GraphConstants.getVerticalTextPosition(map));
      setHorizontalTextPosition(GraphConstants.getHorizontalTextPosition(map));
      bordercolor = GraphConstants.getBorderColor(map);
      // The line width is rounded and held at 1 or more, so 0.4 becomes 1 and 2.6 becomes 3.
      borderWidth = Math.max(1, Math.round(GraphConstants.getLineWidth(map)));

      // A missing border is replaced by an empty one, so getBorder no longer returns null after
      // this point.
      if (getBorder() == null)
      {
        setBorder(BorderFactory.createEmptyBorder());
      }

      Color c = GraphConstants.getForeground(map);
      // When the attribute map has no colour, the defaults kept by VertexRenderer are used.
      setForeground((c != null) ? c : defaultForeground);
      c = GraphConstants.getBackground(map);
      setBackground((c != null) ? c : defaultBackground);
      setGradientColor(GraphConstants.getGradientColor(map));
      setFont(GraphConstants.getFont(map));
    }

    /**
     * Paints a black rounded border.
     */
    protected void paintSelectionBorder(Graphics g)
    {
      Dimension d = getSize();
      g.setColor(Color.black);
      // Subtracting 1 keeps the right and bottom edges of the outline inside the component bounds.
      // paint calls this every time, whether the cell is selected or not.
      g.drawRoundRect(0, 0, d.width - 1, d.height - 1, 20, 20);
    }

  }
}
