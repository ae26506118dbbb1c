package com.allelia.jscheduler.ui.dialogs.dependency;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * Drag-to-connect handler. Pressing on a port while ports are visible starts a rubber-band line.
 * Releasing it on a different port calls graph.connect.
 */
public class DependencyGraphMarqueeHandler extends BasicMarqueeHandler {

  // Holds the Start and the Current Point
  protected Point2D start, current;

  // Holds the First and the Current Port under the Mousepointer
  protected PortView port, firstPort;
  
  
  
  private DependencyGraph graph;

  public DependencyGraphMarqueeHandler(DependencyGraph graph) {
    super();
    this.graph = graph;
  }

	// Override to Gain Control (for Right Mouse Button and ConnectMode)
	public boolean isForceMarqueeEvent(MouseEvent e) {
		// Shift gestures are never claimed here, so they always get the graph's default handling.
		if (e.isShiftDown())
			return false;

		// Right Mouse Button is always handled here
		if (SwingUtilities.isRightMouseButton(e))
			// Return Immediately
			return true;

		// Find and Remember Port
    port = getSourcePortAt(e.getPoint());
		
		// If Port Found and in ConnectMode (=ready to Draw)
		if (port != null && graph.isPortsVisible())
			return true; // Then Tell Super to Start Marquee/Rubberband)
		
    // Else Call Superclass
    return super.isForceMarqueeEvent(e);
    
  }

  // Remember Start Port or Region
  public void mousePressed(final MouseEvent e) {
    
    // Ignore the Right Mouse Button
    if (!SwingUtilities.isRightMouseButton(e)) {
      // If Port under Mousepointer and in ConnectMode
      if (port != null && graph.isPortsVisible()) {
        // Remember Start Location
        start = graph.toScreen(port.getLocation(null));
        // firstPort stays set until mouseReleased, which connects only when both firstPort and
        // port are non-null.
        firstPort = port;
      } else
        super.mousePressed(e);
    }
    
  }

  // Find Ports in Region and Repaint
  public void mouseDragged(MouseEvent e) {
    
    // If remembered Start Point is Valid
    if (start != null) {
      // Fetch Graphics from Graph
      Graphics g = graph.getGraphics();
      // The connector is drawn in XOR mode, so painting it again with the colours swapped erases
      // it. The erase must run before port and current are replaced, or the old line stays on
      // screen.
      PortView newPort = getTargetPortAt(e.getPoint());

      // If No Port is under the Mousepointer or the Port has changed
      if (newPort == null || newPort != port) {
        // Erase Old Port
        paintConnector(Color.black, graph.getBackground(), g);
        // Find New Port
        port = newPort;
        // If Port was found then Point to Port Location
        if (port != null)
          current = graph.toScreen(port.getLocation(null));
        // Else If No Port was found then Point to Current Mouse Location
        else
          current = graph.snap(e.getPoint());
        // Draw New Port
        paintConnector(graph.getBackground(), Color.black, g);
      }
      g.dispose();
             
    }
    
    // super always receives the drag, so marquee selection still works when no start port was
    // found.
    super.mouseDragged(e);
    
  }

  /**
   * Jump-to-default-port is off only for this lookup, so a source is only a port directly under
   * the pointer. The finally block restores it even if getPortViewAt throws.
   */
  public PortView getSourcePortAt(Point2D point) {
    // Disable jumping
    graph.setJumpToDefaultPort(false);
    PortView result;
    try {
      // Find a Port View in Model Coordinates and Remember
      result = graph.getPortViewAt(point.getX(), point.getY());
    } finally {
      graph.setJumpToDefaultPort(true);
    }
    return result;
    
  }
  
  protected PortView getTargetPortAt(Point2D point) {
    // Find a Port View in Model Coordinates and Remember
    return graph.getPortViewAt(point.getX(), point.getY());
  }

  // Connect the First Port and the Current Port in the Graph or Repaint
  public void mouseReleased(final MouseEvent e) {
    // If Valid Event, Current and First Port
    if (e != null && port != null && firstPort != null) {
      
      // Releasing on the start port connects nothing and only repaints to clear the XOR line.
      if (firstPort != port) {

        Port source = (Port)firstPort.getCell();
        Port target = (Port)port.getCell();
        
        graph.connect(source, target);
        
      } else {
        graph.repaint();
      }
    } else
      // Else Repaint only
      graph.repaint();
    
    // Reset Global Vars
    firstPort = port = null;
    // State is reset on every path before super runs, so the next gesture never inherits a start
    // point.
    start = current = null;
    super.mouseReleased(e);
  }

  // Show Special Cursor if Over Port
  public void mouseMoved(MouseEvent e) {
    // Check Mode and Find Port
    if (e != null && getSourcePortAt(e.getPoint()) != null) {
      // Set Cusor
      graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
      // Make Port Visible
      graph.setPortsVisible(true);
      // Consume Event
      // Note: This is to signal the BasicGraphUI's
      // MouseHandle to stop further event processing.
      e.consume();
    } else {
      // Leaving a port hides the ports, which also turns off connect mode in isForceMarqueeEvent
      // and mousePressed.
      if (graph.isPortsVisible())
        graph.setPortsVisible(false);
      super.mouseMoved(e);
    }
  }

  /**
   * Called in pairs with the colours swapped: the first call erases, the second draws.
   */
  protected void paintConnector(Color fg, Color bg, Graphics g) {
    // Sets the Color, Sets the Foreground
    g.setColor(fg);
    // Sets the Background, and Uses the Color for XOR-Mode
    g.setXORMode(bg);
    // Highlights the Current Port
    paintPort(g);
    // If Valid First Port, Start and Current Point
    if (firstPort != null && start != null && current != null)
      // Then Draw A Line From Start to Current Point
      g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(), (int) current.getY());
  }

  protected void paintPort(Graphics g) {
    // If Current Port is Valid
    if (port != null) {
      // If Not Floating Port...
      boolean o = (GraphConstants.getOffset(port.getAttributes()) != null);
      
      // ...Then use Parent's Bounds
      Rectangle2D r = (o) ? port.getBounds() : port.getParentView().getBounds();
      
      // Scale and Translate
      r = graph.toScreen((Rectangle2D) r.clone());
      // Grows the highlight by 3 pixels on each side. A 10x10 port at (20,20) becomes 16x16 at
      // (17,17).
      r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);

      graph.getUI().paintCell(g, port, r, true);
    }
  }
  
}
