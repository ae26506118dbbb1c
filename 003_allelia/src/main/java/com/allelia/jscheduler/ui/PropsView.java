/*
 * Displays a property table built from a PropsTableModel over the UI controller, inside a scroll
 * pane with a popup menu; a double-click runs the controller's "view_props_cmd" action. The inner
 * PropertiesTable paints header rows across the full width and outlines ordinary cells. When its
 * disable flag is set, it blanks rows from index 6 onward and draws a notice string. It also
 * prints itself as one page: the page width is split between the columns by their widest text, and
 * everything is scaled uniformly so all rows fit the page height. Screen painting and printing
 * both draw through the CellRendererPane that addImpl captures.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.PopupContainer;
import com.allelia.jscheduler.ui.misc.PopupMenuListener;
import com.allelia.jscheduler.ui.uimodels.PropsTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * The ctrl field and getPopup() come from PopupContainer, and createUI needs both.
 */
public class PropsView extends PopupContainer {

	private static Logger log = Logger.getLogger(PropsView.class);

	private PropertiesTable propTable;

	public PropsView(UIController c) {
		super(c);
		// Runs after super(c), so ctrl is already set when the model is built from it.
		createUI();
	}

	public PropertiesTable getPropTable() {
		return propTable;
	}

	private void createUI() {
		setLayout(new GridBagLayout());
		propTable = new PropertiesTable();
		propTable.setName("PropsTable");
		propTable.setModel(new PropsTableModel(ctrl));
		// With no header, header rows come only from PropHeader values in the model's first
		// column.
		propTable.setTableHeader(null);

		JScrollPane scrollPane = new JScrollPane(propTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scrollPane.setFocusable(false);

		scrollPane.getVerticalScrollBar().setFocusable(false);

		scrollPane.getHorizontalScrollBar().setFocusable(false);

		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		propTable.addMouseListener(new PopupMenuListener(getPopup()) {
			public void showPopup(MouseEvent event) {
				super.showPopup(event);
			}
		});

		// Every cell first takes the view's colours, so the green background of an earlier header
		// cell does not carry over to the next cell drawn.
		propTable.setDefaultRenderer(Object.class,
				new DefaultTableCellRenderer() {

					private Border m_noFocusBorder = new EmptyBorder(
							1, 1, 1, 1);

					private Border m_nullBorder = new LineBorder(
							PropsView.this.getBackground());

					 private Color bkColor = new Color(192, 220, 192);

					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {

						// The superclass call resets the font to the table's font, so bold stays
						// on header cells only.
						Component comp = super.getTableCellRendererComponent(
								table, value, isSelected, hasFocus, row, column);

						setForeground(PropsView.this.getForeground());
						setBackground(PropsView.this.getBackground());
						setBorder(m_noFocusBorder);

						if (value instanceof PropsTableModel.PropHeader) {
						    Font fnt = propTable.getFont();
							setFont(new Font(fnt.getName(), Font.BOLD, fnt.getSize()));
							setBackground(bkColor);
							setBorder(m_nullBorder);
						} else
							setBorder(m_nullBorder);

						setHorizontalAlignment(SwingConstants.LEFT);

						return comp;
					}
				});

		propTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Testing the click count on press fires the action on the second press of a
				// double-click.
				if (e.getClickCount() == 2)
					ctrl.getActionByName("view_props_cmd").actionPerformed(
							new ActionEvent(this, 0,
									null));
			}
		});

		// Pins the first column at exactly 200 pixels; the model must already report at least one
		// column here.
		TableColumn colname = propTable.getColumnModel().getColumn(0);
		colname.setResizable(false);
		colname.setMaxWidth(200);
		colname.setMinWidth(200);
	}

	public class PropertiesTable extends JTable implements Printable {

		private CellRendererPane m_pane;
		/**
		 * While true, painting and printing hide the protected rows and draw the DEF_PROTECTED
		 * notice.
		 */
		private boolean disable = false;

		public boolean isDisable() {
			return disable;
		}

		public void setDisable(boolean disable) {
			this.disable = disable;
			repaint();
		}

        /**
         * The code subtracts one, so the first hidden row has index 6, the seventh row.
         */
        private  final int DIS_ROW_START = 7;
        private  final int DIS_ROW_END = 10000;
        private  final String RES_PREFIX="PropertiesTable.";
        private  final String DEF_PROTECTED = Resources.get(RES_PREFIX+"defProtected");
        private  final Color PROT_COLOR = new Color(160,160,164);

		JLabel m_title = new JLabel("Properties table");

		/**
		 * print treats any pageIndex at or above this as NO_SUCH_PAGE.
		 */
		protected int m_maxNumPage = 1;

		/**
		 * Keeps the renderer pane that JTable adds to itself; paintComponent, paintRow and print
		 * draw through it and need it set first.
		 */
		protected void addImpl(Component comp, Object constraints, int index) {
			super.addImpl(comp, constraints, index);
			if (comp instanceof CellRendererPane) {
				m_pane = (CellRendererPane) comp;
			}
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			PropsTableModel m = (PropsTableModel) getModel();
			int colCnt = getColumnCount();
			int rowCnt = m.getRowCount();

			// Walks rows from last to first, drawing over what super.paintComponent painted.
			for (int i = rowCnt; --i >= 0;) {

				// rows from the protected range are blanked while disabled
				if (disable && (!disable || (i >= DIS_ROW_START - 1 && i <= DIS_ROW_END))) {
					// With disable set, this branch covers row indices 6 through 10000 and fills
					// the whole table width with the view background.
					Rectangle tmp = getCellRect(i, 0, true);
					tmp.x = 0;
					tmp.width = getWidth() - 1;

					g.drawRect(tmp.x, tmp.y, tmp.width, tmp.height);
					g.setColor(PropsView.this.getBackground());
					g.fillRect(tmp.x, tmp.y, tmp.width, tmp.height);

					continue;
				}

				// A header row is drawn as one cell spanning both columns, so its text is not cut
				// at the column edge.
				if (m.getValueAt(i, 0) instanceof PropsTableModel.PropHeader) {
					paintRow(g, i);
				} else {
					for (int j = 0; j < colCnt; j++) {
						Component comp = prepareRenderer(
								getCellRenderer(i, j), i, j);
						Rectangle tmp = getCellRect(i, j, true);
						m_pane.paintComponent(g, comp, this, tmp);

						Color oldColor = g.getColor();
						g.setColor(Color.DARK_GRAY);
						// The outline starts 3 pixels left of the cell, which moves the vertical
						// grid lines.
						g.drawRect(tmp.x - 3, tmp.y, tmp.width, tmp.height);
						g.setColor(oldColor);
					}
				}
			}

			// Drawn after the rows, so the notice stays on top of the blanked area.
			if (disable) {
				g.setColor(PROT_COLOR);
				Font font = g.getFont();
				g.setFont(font.deriveFont(23f));
				g.drawString(DEF_PROTECTED, 30, 135);
				g.setFont(font);
			}
			g.setColor(Color.black);
			// Closes the grid with a line along the bottom of the last row.
			if (getRowCount() > 0)
				drawLastRow(getRowCount() - 1, g);

		}

		/**
		 * Renders column 0's value in a rectangle from x 0 to the table width minus one.
		 */
		private void paintRow(Graphics g, int r) {
			if (r == -1) {
				return;
			}
			
			Rectangle tmp = getCellRect(r, 0, false);
			tmp.x = 0;
			tmp.width = getWidth() - 1;

			Component comp = prepareRenderer(getCellRenderer(r, 0), r, 0);

			m_pane.paintComponent(g, comp, this, tmp);
		}

		/**
		 * y + height - 1 is the last pixel line inside the row.
		 */
		private void drawLastRow(int i, Graphics g) {
			Rectangle tmp = getCellRect(i, 0, true);
			tmp.x = 0;
			tmp.width = getWidth()
					- 3;
			tmp.y += tmp.height - 1;

			Color oldColor = g.getColor();
			g.setColor(Color.DARK_GRAY);
			g.drawLine(tmp.x, tmp.y, tmp.x + tmp.width, tmp.y);
			g.setColor(oldColor);
		}

		/**
		 * Driver method that is invoked by Java 2D printing architecture. Prints
		 * the table scaled to fit the imageable area of the page.
		 */
		public int print(Graphics pg, PageFormat pageFormat, int pageIndex)
				throws PrinterException {
			// We have only one page, and 'page' is zero-based
			if (pageIndex >= m_maxNumPage) {
				return NO_SUCH_PAGE;
			}

			// Moves the origin to the imageable area, so the layout below starts at (0, 0).
			pg.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
			int wPage = 0;
			int hPage = 0;

			wPage = (int) pageFormat.getImageableWidth();
			hPage = (int) pageFormat.getImageableHeight();

			int lm = 0;
			int tm = 0;

			int maxColCnt = getColumnCount();
			int rowsCnt = getRowCount();

			// Uniform scale that fits every row into the page height; for example 700 / (20 * 50)
			// = 0.7.
			double scaleH = (double) hPage / (getRowHeight() * getRowCount());

			Font orFont = getFont();
			Font boldFont = orFont.deriveFont(Font.BOLD);

			double scaleW = 0;

			int[] colX = new int[maxColCnt];

			int w0 = calculateColumnWidths(0, boldFont);
			int w1 = calculateColumnWidths(1, orFont);

			// Column 0's share of the page width; with widths 100 and 300 on a 400-wide page,
			// colX[1] is 100.
			double f1 = ((double)w0)/(w0+w1);
			colX[0] = 0;
			colX[1] = (int)(wPage*f1);

			// Column 1's width in unscaled units, because drawing is scaled by scaleH later; (400
			// - 100) / 0.5 gives 600.
			int maxTitleWidth = (int)((wPage-colX[1])/scaleH);

			//normalize font size

			for(int i=0; i<rowsCnt;i++){
				Object val = getValueAt(i, 1);
				String stringval = "";

				if(val != null)
					stringval = val.toString();
				else continue;

				int cx = SwingUtilities.computeStringWidth(getFontMetrics(orFont), stringval);

				// Each over-wide value scales the original size by maxTitleWidth / cx and adds 1,
				// so 12 with a ratio of 2/3 gives 9. Each row starts again from orFont, and only a
				// size no larger than the current one is applied, so the font fits the widest value.
				if(cx > maxTitleWidth){
					int size = orFont.getSize();
					double f = (double)maxTitleWidth/cx;
					size = (int)(size*f)+1;
					if(size <= getFont().getSize())
						setFont(new Font(orFont.getFamily(), Font.PLAIN, size));
				}
			}

			scaleW = ((double)wPage)/scaleW;

			Graphics2D g = (Graphics2D) pg;

			AffineTransform oldTrasform = g.getTransform();

			// The same factor is used on both axes, so text keeps its proportions.
			g.scale(scaleH, scaleH);

			for (int i = 0; i < rowsCnt; i++) {
				for (int j = 0; j < maxColCnt; j++) {

					// Gives each cell the table's row y and height, with x and width taken from
					// the page columns.
					Rectangle tmp = getRowRect(i, j, colX, wPage, scaleH);

					if (disable && (!disable || (i >= DIS_ROW_START - 1 && i <= DIS_ROW_END))) {
						g.drawRect(tmp.x, tmp.y, tmp.width, tmp.height);
						pg.setColor(PropsView.this.getBackground());
						pg.fillRect(tmp.x, tmp.y, tmp.width, tmp.height);

						continue;
					}

					TableCellRenderer tcr = getCellRenderer(i, j);
					Object value = getValueAt(i, j);

					// Rendered as unselected and unfocused, so the current selection does not show
					// in print.
					Component comp = tcr.getTableCellRendererComponent(this, value, false, false, i, j);

					// Ordinary cells get a white background, while header rows keep the renderer's
					// colours.
					if(!(value instanceof PropsTableModel.PropHeader) && j == 0)
						comp.setBackground(Color.white); //for better cliping
					else
					if(j==1 && !(getValueAt(i,0) instanceof PropsTableModel.PropHeader))
						comp.setBackground(Color.white);

					m_pane.paintComponent(g, comp, this, tmp);
				}
			}

			// pg and g are the same object, so the notice is drawn under the scale transform.
			if (disable) {

				Color oldClr = pg.getColor();

				pg.setColor(PROT_COLOR);
				Font font = pg.getFont();
				pg.setFont(font.deriveFont(23f));
				pg.drawString(DEF_PROTECTED, 30, 135);
				pg.setFont(font);
				pg.setColor(oldClr);

				// Fills the cells of row index 6 with the background again after the notice has
				// been drawn.
				for (int c = 0; c < maxColCnt; c++) {
					Rectangle tmp = getRowRect(DIS_ROW_START-1, c, colX, wPage, scaleH);
					pg.drawRect(tmp.x, tmp.y, tmp.width, tmp.height);
					pg.setColor(PropsView.this.getBackground());
					pg.fillRect(tmp.x, tmp.y, tmp.width, tmp.height);

				}
			}

			// The transform and the table font are restored, because the font loop changed the
			// font that the screen table also uses.
			g.setTransform(oldTrasform);

			setFont(orFont);
			
			System.gc();

			return PAGE_EXISTS;
		}

		/**
		 * Returns the widest pixel width of the column's values in the given font; null values are
		 * skipped, and the result is 0 if there are no rows.
		 */
		private int calculateColumnWidths(int col, Font font){

			int rowsCnt = getRowCount();
			int maxW = 0;

			for(int i=0; i<rowsCnt; i++){
				Object val = getValueAt(i, col);
				String stringval = "";

				if(val != null)
					stringval = val.toString();
				else
					continue;

				int cx = SwingUtilities.computeStringWidth(getFontMetrics(font), stringval);

				if(cx > maxW)
					maxW = cx;
			}

			return maxW;
		}

		/**
		 * Divides page x positions by scaleH so they line up once the graphics are scaled. Column
		 * 0 ends at colX[1], and any later column runs to the page width.
		 */
		private Rectangle getRowRect(int row, int column, int[] colX,
				int width, double scaleH) {
			Rectangle r = getCellRect(row, column, false);
			Rectangle tmp = new Rectangle(r);
			tmp.x = (int) (colX[column] / scaleH);
			if (column == 0) {
				tmp.width = (int) ((colX[column + 1] - colX[column]) / scaleH);
			} else {
				tmp.width = (int) ((width - colX[column]) / scaleH);
			}
			return tmp;
		}
	}
}
