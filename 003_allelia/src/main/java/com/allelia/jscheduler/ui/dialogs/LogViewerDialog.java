/*
 * Shows the application's log entries in a six-column table and can print that table. The
 * constructor builds the table, buttons and key bindings in createUI and only then fills the
 * model, which createUI creates. The Clear button empties the logger after a yes/no confirmation.
 * The Close button is wired to the inherited escAction. The inner LogTable prints itself one page
 * per call: it works out column offsets on paper, paints a header, groups rows into pages by the
 * wrapped height of the last column, and then paints the rows of the requested page.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.log.Logger;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.LogTypeTableRenderer;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.DateTableRenderer;
import com.allelia.jscheduler.ui.misc.MultiLineRenderer;
import com.allelia.jscheduler.ui.misc.NullBorderTableRenderer;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.LogViewerTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** 
 * This dialog presents a table with log-messages with some information
 * (date, time, description,...).
 */
public class LogViewerDialog extends BaseDialog
{
	/** The prefix for the resource-file entries. */
	private static final String RES_PREFIX = "LogViewerDialog.";
	
	private LogTable logTable;
	private JButton clearButton, closeButton;
	private LogViewerTableModel logTableModel;
	/**
	 * Taken from the business layer in the constructor; the Clear button's listener calls clear on
	 * it.
	 */
	private Logger logger;

	/**
	 * Creates the dialog.
	 */
	public LogViewerDialog(UIController ui, JFrame pare)
	{
		super(ui, pare, false, "Troubleshooting.LogViewer", "LogViewerDialog");
		logger = ui.getBusiness().getLogger();
		setResizable(true);
		createUI();
		// Applied after the pack call in createUI, so this fixed size replaces the packed size.
		setSize(800,400);
		// Rows are loaded only here, because logTableModel is created inside createUI.
		logTableModel.init();
	}

	/**
	 * Initializes the UI.
	 */
	private void createUI()
	{
		super.initUI();
		
		setTitle(Resources.get(RES_PREFIX+"title"));
		
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());
		
		/* create table */
		logTable = new LogTable();
		logTable.setName("LogTable");
		// With auto-resize off, the preferred widths set below are kept, and the table scrolls
		// sideways when it is wider than the viewport.
		logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		logTableModel = new LogViewerTableModel(ctrl);
		logTable.setModel(logTableModel);
		
		// Preferred pixel widths for columns 0 to 5. The loop below assumes the model has at least
		// six columns.
		int[] col_lengths = { 24, 80, 80, 40, 100, 300 };
		// Only columns 0 to 3 get a renderer from this array. Columns 4 and 5 get multi-line
		// renderers after the loop.
		DefaultTableCellRenderer[] renderer = {
			/* no: 0 */ new LogTypeTableRenderer(),
			/* no: 1 */ new DateTableRenderer(DateUtil.getDateFormatUsual()),
			/* no: 2 */ new DateTableRenderer(DateUtil.getTimeFormatUsual()),
			/* no: 3 */ new NullBorderTableRenderer(SwingConstants.CENTER)
		};
		for (int iColumn = 0; iColumn < 6; iColumn++)
		{
			TableColumn col = logTable.getColumnModel().getColumn(iColumn);
			col.setPreferredWidth(col_lengths[iColumn]);
			
			// Guards the index into renderer, which has four entries while the loop runs to six.
			if (iColumn < renderer.length)
				col.setCellRenderer(renderer[iColumn]);
		}
		logTable.getColumnModel().getColumn(4).setCellRenderer(new MultiLineRenderer(5));
		
		TableColumn col = logTable.getColumnModel().getColumn(5);
		// The last column must keep a MultiLineRenderer, because LogTable's printing casts that
		// column's renderer to this type to wrap its text.
		col.setCellRenderer(new MultiLineRenderer(5));
		col.setPreferredWidth(col_lengths[col_lengths.length-1]);
		
		// Column 0 keeps its narrow fixed width.
		logTable.getColumnModel().getColumn(0).setResizable(false);
		
		/* add scroll-pane */
		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(logTable);
		pane.add(sp, new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
		
		/* add button 'Close' */
		closeButton = new SButton(Resources.get(RES_PREFIX+"close"));
		closeButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"close.mnemonic"));
		closeButton.setName("CloseButton");
		pane.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

		/* add button 'Clear' */
		clearButton = new SButton(Resources.get(RES_PREFIX+"clear"));
		clearButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"clear.mnemonic"));
		clearButton.setName("ClearButton");
		pane.add(clearButton, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// Runs through SchedAction's actionPerformedImpl, which may throw SchedException. The log
		// is cleared only when the user answers Yes.
		clearButton.addActionListener(new SchedAction() {
			public void actionPerformedImpl(ActionEvent e)
			throws SchedException 
			{
				if (CustomOptionPane.showConfirmDialog(
						null, 
						Resources.get(RES_PREFIX+"clearConfirmation"),
						Resources.get(RES_PREFIX+"title"),
						JOptionPane.YES_NO_OPTION) ==
						JOptionPane.YES_OPTION)
					logger.clear();
			}
		});
		
		closeButton.addActionListener(escAction);
		
		getRootPane().setDefaultButton(closeButton);
		/* add default ENTER-key action */
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (clearButton.hasFocus())	clearButton.doClick();
				else						closeButton.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
		JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		pack();
	}
	
	/**
	 * Main method of the dialog.
	 */
	public void perform()
	{
		setVisible(true);
	}

	/**
	 * Positions the dialog relative to its frame and
	 * shows it.
	 */
	public void show()
	{
		
		setLocationRelativeTo(getFrame());	
		
		// The default button is set again each time the dialog is shown, not only at construction.
		getRootPane().setDefaultButton(closeButton);
		super.show();
	}

	/** 
	 * Returns the log table. 
	 */
	public LogTable getLogTable()
	{
		return logTable;
	}

	//===================================================================
	//===================================================================
	// Table used for logger
	//===================================================================
	//===================================================================

	private class LogTable extends JTable implements Printable
	{
		
		/**
		 * Used to split the text returned by formatText into the separate lines that get printed.
		 */
		private final String lineSeparator = System.getProperty("line.separator");
		
		/**
		 * Paints renderer components onto the printer Graphics without adding them to the visible
		 * table.
		 */
		private CellRendererPane rendererPane = new CellRendererPane();
		
		/**
		 * Reused label that paints each wrapped line of the last column. calculateColumnWidths
		 * gives it a bold font for a while and then restores the table font.
		 */
		private JLabel paintLabel = new JLabel();
		
		/**
		 * Page count from the previous print call. It starts at 1 so that page 0 is always laid
		 * out, and each call recomputes it.
		 */
		private int m_maxNumPage = 1;
		
		/**
		 * Maps a page index (Integer) to the RowRange of table rows printed on that page.
		 * setRanges rebuilds it on every print call.
		 */
		private HashMap ranges = new HashMap();
        
		public int print(Graphics pg, PageFormat pageFormat, int pageIndex) throws PrinterException 
		{
            // Compared with the count worked out by the previous call, so a request for the page
            // after the last known one ends the print job.
            if (pageIndex >= m_maxNumPage ) 
				return Printable.NO_SUCH_PAGE;
			
			pg.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
            int wPage = (int)pageFormat.getImageableWidth();
            int hPage = (int)pageFormat.getImageableHeight();
            
            int numCols = getColumnCount();
			int numRows = getRowCount();
			int rowH = getRowHeight();
			
			// compute number of rows per page
			int rowsPerPage = hPage/rowH;
			// One row's height is kept free for the header. For example, hPage 700 and rowH 16
			// give 43 rows, minus 1, so 42 rows per page.
			rowsPerPage--; // minus header
			
			// compute the max number of pages
			m_maxNumPage = (int)Math.ceil((double)numRows / (double)rowsPerPage);
			m_maxNumPage = Math.max(m_maxNumPage, 1);
			
			// get font
			Font font = getFont();
			
			// compute column width
			int[] colWidth = new int[numCols];
			colWidth[0] = 0;
			// colWidth holds the left x offset of each column on paper, not its width. Column 0
			// starts at 0, column 1 starts at the on-screen width of column 0, and
			// calculateColumnWidths fills in the rest.
			colWidth[1] = getCellRect(0,0,true).width;
			
			calculateColumnWidths(colWidth, font);
			
			// draw table header
			drawTableHeader(colWidth, wPage, pg);
			
			// find row ranges per page
			setRanges(rowsPerPage, colWidth, wPage, font);
			m_maxNumPage = Math.max(ranges.size(), 1);
			
			// pages count from zero 
			RowRange pageRange = (RowRange)ranges.get(new Integer(pageIndex));
			// An index with no stored range still reports PAGE_EXISTS, with only the header
			// painted.
			if (pageRange == null)
				return Printable.PAGE_EXISTS;
			
			// write rows for current page
			// shift to start row
			int startRow = pageRange.getStartRow();			
			// Together with startPos, this puts the page's first row at y 0 below the header,
			// given a uniform row height. Example: page 1, 10 rows per page, rowH 16, startRow 8.
			// The translate is -160 and startPos is (10-8)*16 = 32. Row 8's cell y is 128, plus 32
			// gives 160, which the translate brings to 0.
			pg.translate(0, -(rowsPerPage*rowH)*pageIndex);
			// find start y position for cell painting
			int startPos = (pageIndex*rowsPerPage - startRow) * rowH;
			int endRow = pageRange.getEndRow();
			
			// Extra height taken up so far on this page by wrapped last-column lines beyond the
			// first; it pushes the following rows down.
			int extraTrans = 0;
			for (int iRow = startRow; iRow <= endRow; iRow++) 
			{
				
				// paint all columns except last as usual
				for (int iCol = 0; iCol < numCols-1; iCol++) 
				{
					Component comp = getCellRenderer(iRow,iCol).getTableCellRendererComponent(this,getValueAt(iRow,iCol),false,false,iRow,iCol);
					// Forces a white background so printed cells don't carry the on-screen
					// background.
					comp.setBackground(Color.white);
					Rectangle r = getCellRect(iRow,iCol,false);					
					Rectangle rr = new Rectangle(r);
					// Each cell is placed at its computed paper offset and spans up to the next
					// column's offset.
					rr.x = colWidth[iCol];
					rr.width = colWidth[iCol+1]-colWidth[iCol];
					rr.y += extraTrans+startPos;
					rendererPane.paintComponent(pg, comp, this, rr);
				}
				
				// split last cell content (may be multi row text) to draw it as multi line
				Rectangle r = getCellRect(iRow,numCols-1,false);
				Rectangle rr = new Rectangle(r);
				rr.x = colWidth[numCols-1];
				// The last column stretches from its offset to the right edge of the printable
				// area.
				rr.width = wPage-colWidth[numCols-1];
				rr.y += extraTrans+startPos;
				
				// it's supposed that renderer is MultiLineRenderer for the last column
				MultiLineRenderer lastRenderer = (MultiLineRenderer)getCellRenderer(iRow,numCols-1);
				
				// format string to fit its content to paper column width
				String originalText = getValueAt(iRow,numCols-1).toString();				
				// Wraps the text to the paper column width, which can differ from the on-screen
				// width.
				String text = lastRenderer.formatText(rr, originalText, font);
				// get number of multi line rows				
				int nextRow = lastRenderer.getNumberOfRows(text);
				
				// output
				int index_start = 0;
				for (int iTextRow = 0; iTextRow < nextRow; iTextRow++)
				{
					int index_next = text.indexOf(lineSeparator, index_start);
					
					String substring = "";
					if (index_next!=-1)	substring = text.substring(index_start, index_next);
					else substring = text.substring(index_start, text.length());
					
					// When no separator is left, the line just printed was the last, and the loop
					// ends by its row count.
					index_start = index_next+lineSeparator.length();
					
					paintLabel.setText(substring);
					
					rendererPane.paintComponent(pg, paintLabel, this, rr);
					rr.y += rowH;
				}
				
				// For example, 3 wrapped lines at rowH 16 add 32 pixels before the next table row.
				extraTrans += (nextRow-1)*rowH;
			}
			
			// free memory
			System.gc();
            
			return Printable.PAGE_EXISTS;	        
	    }
		
		/**
		 * Each column from 1 onward gets the widest of three values: its on-screen width, its bold
		 * header text plus 7 pixels, and the text of each of its non-null cells. The next column's
		 * offset is this column's offset plus that width. The last column's width is measured but
		 * not stored, because print stretches that column to the page edge.
		 */
		private void calculateColumnWidths(int[] colWidth, Font font) 
		{
			int numCols = getColumnCount();
			int numRows = getRowCount();
			Font headerFont = font.deriveFont(Font.BOLD);
			
			TableColumnModel colModel = getColumnModel();
			paintLabel.setFont(headerFont);
			
			for (int iColumn = 1; iColumn < numCols; iColumn++) 
			{
				int w = colModel.getColumn(iColumn).getWidth();
				String s = colModel.getColumn(iColumn).getHeaderValue().toString();
				w = Math.max(w, SwingUtilities.computeStringWidth(
					getFontMetrics(headerFont), s)+7);
			
				for (int iRow = 0; iRow < numRows; iRow++) 
				{
					Object val = getValueAt(iRow, iColumn);
					if (val == null)	continue;
					
					s = val.toString();
					// Columns 1 and 2 hold date values, so they are measured in the usual date
					// format rather than with toString.
					if(iColumn == 1 || iColumn == 2) // only for date or time column
						s = DateUtil.getDateFormatUsual().format(val);
					
					int cw = SwingUtilities.computeStringWidth(
						getFontMetrics(font), s);
					
					if (cw > w) {
						w = cw;
					}
				}
				
				if (iColumn+1 < numCols) {
					colWidth[iColumn+1] = colWidth[iColumn]+w;
				}
			}
			paintLabel.setFont(font);
		}
		
		/**
		 * Paints header cells for columns 1 onward at the paper offsets, bold and centred on light
		 * gray with a raised bevel inside a gray line border. It then moves the origin down by the
		 * header height plus 15 pixels. Column 0 gets no header cell.
		 */
		private void drawTableHeader(int[] colWidth, int wPage, Graphics pg) 
		{	
			int h = 0;
			JTableHeader header = getTableHeader();
			
			// get default column header renderer
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setBackground(Color.LIGHT_GRAY);
			
			Border b1 = BorderFactory.createBevelBorder(BevelBorder.RAISED,
				Color.white, Color.black);
			Border b2 = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
			Border b = new CompoundBorder(b2,b1);
			
			Font headerFont = renderer.getFont().deriveFont(Font.BOLD);

			int numCols = getColumnCount();
			TableColumnModel colModel = getColumnModel();
			
			renderer.setVerticalAlignment(SwingConstants.CENTER);
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			
			// output header
			for (int iColumn = 1; iColumn < numCols; iColumn++) 
			{
				Object value = colModel.getColumn(iColumn).getHeaderValue();
				
				Component comp = renderer.getTableCellRendererComponent(this, value, 
					false, false, 0, iColumn);
					
				renderer.setBorder(b);
				renderer.setFont(headerFont);
				
				Rectangle r = header.getHeaderRect(iColumn);
				Rectangle rr = new Rectangle(r);					
				rr.x = colWidth[iColumn];
				if (iColumn+1 < numCols) {
					rr.width = colWidth[iColumn+1] -colWidth[iColumn];
				} else {
					// The last header cell spans to the page edge, matching the last column's
					// printed width.
					rr.width = wPage - colWidth[iColumn];
				}
				
				rendererPane.paintComponent(pg, comp, this, rr);
				h = r.height;
			}
			h += 15;
			pg.translate(0, h);
		}
		
		/**
		 * Splits the rows into pages by adding up the wrapped line count of each row's last
		 * column. Example with 10 lines per page and rows of 4, 4 and 3 lines: after row 2 the
		 * count is 11, so page 0 gets rows 0 to 1 and the count restarts at 3. Row 2 is the last
		 * row, so page 1 gets row 2 alone.
		 */
		private void setRanges(int rowsPerPage, int[] colWidth, int wPage, Font font)
		{
			ranges.clear();
			
			int pageCounter = 0;
			int rowCounter = 0;
			int startRowNo = 0;
			RowRange range;
			
			int numRows = getRowCount();
			int numCols = getColumnCount();
			for (int iRow = 0; iRow < numRows; iRow++)
			{
				// it's supposed that renderer is MultiLineRenderer for the last column
				Rectangle r = getCellRect(numRows,numCols-1,false);
				Rectangle rr = new Rectangle(r);
				rr.x = colWidth[numCols-1];
				rr.width = wPage-colWidth[numCols-1];
				MultiLineRenderer lastRenderer = (MultiLineRenderer)getCellRenderer(numRows,numCols-1);
				
				// format string to fit its content to paper column width				
				String text = lastRenderer.formatText(rr, getValueAt(iRow,numCols-1).toString(), font);
				// get number of multi line rows
				rowCounter += lastRenderer.getNumberOfRows(text);
				
				// The page overflowed, so it closes at the previous row and the current row begins
				// the next page with its own line count.
				if (rowCounter > rowsPerPage)
				{
					range = new RowRange(startRowNo, iRow-1);					
					ranges.put(new Integer(pageCounter), range);
					
					startRowNo = iRow;					
					pageCounter++;
					rowCounter = lastRenderer.getNumberOfRows(text);
				}
				else
				if (rowCounter == rowsPerPage)
				{
					// The page is exactly full, so it closes including this row and the next page
					// starts at the following row.
					range = new RowRange(startRowNo, iRow);					
					ranges.put(new Integer(pageCounter), range);
					
					startRowNo = iRow+1;					
					pageCounter++;
					rowCounter = 0;
				}
				
				// After the last row, any partly filled page is stored as the final range.
				if (iRow == numRows-1 && rowCounter < rowsPerPage)
				{
					range = new RowRange(startRowNo, numRows-1);					
					ranges.put(new Integer(pageCounter), range);					
				}
			}
		}
	}
	
	/**
	 * Inclusive start and end row indices of one printed page, stored in ranges under the page
	 * index.
	 */
	private class RowRange 
	{
		
        private int startRow;
        private int endRow;

        public RowRange(int startRow, int endRow) 
        {        	
            this.startRow = startRow;
            this.endRow = endRow;
        }

        public void setStartRow(int startRow) 
        {
        	this.startRow = startRow;
        }
        
        public int getStartRow() 
        {
        	return startRow;
        }
        
        public void setEndRow(int endRow) 
        {
        	this.endRow = endRow;
        }
        
        public int getEndRow() 
        {
        	return endRow;
        }
    }
}
