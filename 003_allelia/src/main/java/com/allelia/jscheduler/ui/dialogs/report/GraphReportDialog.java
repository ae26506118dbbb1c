/*
 * Builds a Swing window that shows two stacked JFreeChart time charts for a chosen start date. For
 * the job queue report these are queue average time and queued-job count; for the server load
 * report they are agent load by time of day and by day of week. The constructor creates the
 * actions first, because the menu and the report viewer's toolbar both wire in those action
 * fields, and then builds the UI, which calls generateReport to fetch statistics and build the
 * charts. The chart1 and chart2 fields are shared: the print path reads them through the chart
 * panels and the PDF export reads them directly. Rerun removes the previous content and rebuilds
 * the charts for a newly entered date.
 */
package com.allelia.jscheduler.ui.dialogs.report;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.allelia.jscheduler.business.report.ReportViewer;
import com.allelia.jscheduler.business.statistic.AgentStatistic;
import com.allelia.jscheduler.business.statistic.AgentStatisticData;
import com.allelia.jscheduler.business.statistic.QueueAverageTimeStatistic;
import com.allelia.jscheduler.business.statistic.QueueOrderStatistic;
import com.allelia.jscheduler.business.statistic.QueueStatistic;
import com.allelia.jscheduler.common.FileFilterImp;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ActionUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.MenuUtil;

import net.sf.jasperreports.engine.JRException;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Shows graph report
 */
public class GraphReportDialog extends JFrame {
    /**
     * Prefixed to every menu resource key used by createActions and MainMenu, e.g. "menuFileRerun"
     * becomes "GraphReportDialog.menuFileRerun".
     */
    private static final String RES_PREFIX = "GraphReportDialog.";
    /** Job queue utilization graph. */
    public static final int JOB_QUEUE_UTILIZATION_REPORT = 0;
    /** Server load balancing graph. */
    public static final int SERVER_LOAD_BALANCING_REPORT = 1;
    /** Logger */
    private static Logger log = Logger.getLogger(GraphReportDialog.class);
    /** The container. */
    private Container panel;
    /** The report viewer. */
    private ReportViewer reportViewer;
    /** the top chart panel. */
    private ChartPanel chartPanelUp;
    /** the bottom chart panel. */
    private ChartPanel chartPanelDown;
    /** Rerun action */
    private AbstractAction rerunAction;
    /** Print action */
    private AbstractAction printAction;
    /** Save action */
    private AbstractAction saveAction;
    /** Close action */
    private AbstractAction closeAction;
    /** the panel that contains two charts.*/
    private DoubleChartPanel chartsPanel;
    /** the frame.*/
    private JFrame frame;
    /** start date for report generation. */
    private Date startDate;
    /** the report type. can be: JOB_QUEUE_UTILIZATION_REPORT or SERVER_LOAD_BALANCING_REPORT.*/
    private int reportType;
    private UIController ctrl;
    /**
     * Maps a weekday number as a string ("1" to "7", Calendar.SUNDAY to SATURDAY) to that
     * weekday's day of year in the current week. It is filled in createChartPanel before the week
     * statistics are grouped, because StatisticUsage.addUsage reads it.
     */
    private HashMap hmWeekDay = new HashMap();

    /**
     * The upper chart (average time or time-of-day load), kept as a field so saveChartToPDF can
     * redraw it without the panel.
     */
    private JFreeChart chart1 = null;
    /**
     * The lower chart (queued jobs or day-of-week load), also redrawn by saveChartToPDF.
     */
    private JFreeChart chart2 = null;

    /**
     * Creates Graph Report dialog.
     * @param owner the parent frame.
     * @param reportType report type.
     * @param startDate - start date of report period
     */
    public GraphReportDialog(UIController ctrl, JFrame owner, int reportType, Date startDate) {
        // The data fields must be set before createUI runs, because createUI calls generateReport,
        // which reads ctrl, startDate and reportType.
        this.ctrl = ctrl;
        this.startDate = startDate;
        this.reportType = reportType;
        // The anonymous action classes use this as the owner of the parameters dialog.
        this.frame = this;
        panel = getContentPane();
        setResizable(true);
        setIconImage(Resources.createImage(
                "com/allelia/jscheduler/ui/res/report.gif"));
        // The title is set only for the two known report types; any other value leaves the frame
        // untitled.
        if (reportType == JOB_QUEUE_UTILIZATION_REPORT) {
            setTitle(Resources.get("GraphReportDialog.titleJobQueueUtilization"));
        }
        if (reportType == SERVER_LOAD_BALANCING_REPORT) {
            setTitle(Resources.get("GraphReportDialog.titleServerLoadBalancing"));
        }
        // Actions must exist before createUI, since MainMenu and the report viewer buttons take
        // the action fields as they are at that moment.
        createActions();
        createUI();
        pack();
        // Runs after pack, so the frame opens at 800x600 whatever the packed size was.
        setSize(800, 600);
        setLocationRelativeTo(owner);
    }

    /**
     * Only shows the frame; the charts were already built during construction.
     */
    public void perform() {
        setVisible(true);
    }

    /**
     * Generates report panel for given start date.
     */
    public void generateReport() {
        // With BorderLayout the newest "Center" component takes the centre slot. The earlier
        // centre component stays a child of the content pane, which is why rerun removes a child
        // by index.
        panel.add("Center", createChartPanel());
        pack();
    }

    /**
     * Writes both charts into a one-page PDF and does nothing at all, not even creating the file,
     * if either chart is null. With the save action's 600x400, the page is 680 wide and 2*400+120
     * = 920 high. The upper chart is drawn at (40,40) and the lower one at (40,480), both on one
     * template placed at the page origin, so the 50-point document margins do not move them.
     */
    public void saveChartToPDF(String absoluteFilePath, int normalWidth, int normalHeight) throws Exception {
        if (chart1 != null && chart2 != null) {
            BufferedOutputStream bout = null;
            try {
                // The stream is opened before the Document exists, so the outer finally closes it
                // even if PDF setup fails.
                bout = new BufferedOutputStream(new FileOutputStream(absoluteFilePath));
                // Both charts are stacked vertically with a 40px margin around and between them
                int finalWidth = normalWidth + 80;
                int finalHeight = 2*normalHeight + 120;
                Rectangle rect = new Rectangle(finalWidth, finalHeight);
                Document doc = new Document(rect, 50, 50, 50, 50);
                try {
                    // The PdfWriter must be bound to the document before open(), otherwise nothing
                    // is written to the stream.
                    PdfWriter writer = PdfWriter.getInstance(doc, bout);
                    doc.open();
                    PdfContentByte cb = writer.getDirectContent();
                    PdfTemplate tp = cb.createTemplate(finalWidth, finalHeight);
                    // The template's Graphics2D takes Java2D drawing calls. The DefaultFontMapper
                    // maps AWT fonts used by the charts to PDF fonts.
                    Graphics2D g2 = tp.createGraphics(finalWidth, finalHeight, new com.lowagie.text.pdf.DefaultFontMapper());
                    Rectangle2D r2D1 = new Rectangle2D.Double(40, 40, normalWidth, normalHeight);
                    // A null ChartRenderingInfo means no entity or tooltip data is collected,
                    // which a static PDF does not need.
                    chart1.draw(g2, r2D1, null);
                    Rectangle2D r2D2 = new Rectangle2D.Double(40, normalHeight + 80, normalWidth, normalHeight);
                    chart2.draw(g2, r2D2, null);
                    // Disposing the graphics finishes the drawing into the template before the
                    // template is placed on the page.
                    g2.dispose();
                    cb.addTemplate(tp, 0, 0);
                } finally {
                    // Closing the document flushes the PDF into bout. That happens before the
                    // outer finally closes the stream, so the file is complete.
                    doc.close();
                }
            } finally {
                if (bout != null) {
                    bout.close();
                }
            }
        }
    }

    /**
     * Creates UI.
     */
    private void createUI() {
        // Used only as the message text when the report viewer cannot be created.
        final String logPrefix = "createUI() ";
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);


        // The menu bar sits above the toolbar in one panel that fills the frame's north region.
        JPanel intermediatePanel = new JPanel(new BorderLayout());
        intermediatePanel.add("North", new MainMenu());
        intermediatePanel.add("South", toolBar);
        try {
            // The report viewer puts its own buttons into the given toolbar. Its rerun, close,
            // print and save buttons are wired to the same actions as the menu, so both routes
            // behave alike.
            reportViewer = new ReportViewer(null, toolBar);
            // Page buttons are hidden because the frame shows charts, not a paged report.
            reportViewer.setVisiblePageButtons(false);
            reportViewer.addRerunButtonListener(rerunAction);
            reportViewer.addCloseButtonListener(closeAction);
            reportViewer.addPrintButtonListener(printAction);
            reportViewer.addSaveButtonListener(saveAction);
            reportViewer.setPrintButtonEnabled(true);
            reportViewer.setSaveAsButtonEnabled(true);
        } catch (JRException jre) {
            // A JRException here is only logged, and construction goes on without the viewer's
            // buttons.
            log.error(logPrefix, jre);
        }
        panel.setLayout(new BorderLayout());
        panel.add("North", intermediatePanel);
        // This is child index 1 of the content pane (intermediatePanel is index 0), which the
        // rerun action relies on.
        panel.add("Center", reportViewer);

        // The charts are built while the frame is being constructed, so statistics are fetched
        // before perform shows it.
        generateReport();
    }

    /**
     * Creates chart panel.
     *
     * @return chart panel with data or empty.
     */
    private JScrollPane createChartPanel() {
        // The panel is kept in a field because it is also the Printable passed to the printer job.
        chartsPanel = new DoubleChartPanel();
        JScrollPane pan = new JScrollPane(chartsPanel);
        pan.setPreferredSize(new Dimension(700, 600));
        chartsPanel.setLayout(new GridBagLayout());

        if (reportType == JOB_QUEUE_UTILIZATION_REPORT) {
            // Statistics are fetched for the current startDate field, which rerun replaces before
            // calling generateReport again.
            QueueStatistic stat = ctrl.getBusiness().getPerformanceDataCollector().getQueueStatistic(startDate);
            chart1 = createJobQueueChart(createJobQueueHashMap(stat.getAverageTimeList(), StatisticUsage.GRAPH_TYPE_AVERAGE), StatisticUsage.GRAPH_TYPE_AVERAGE);
            chart2 = createJobQueueChart(createJobQueueHashMap(stat.getOrderList(), StatisticUsage.GRAPH_TYPE_QUEUED_JOBS), StatisticUsage.GRAPH_TYPE_QUEUED_JOBS);
        } else if (reportType == SERVER_LOAD_BALANCING_REPORT) {
            AgentStatistic stat = ctrl.getBusiness().getPerformanceDataCollector().getAgentStatistic(startDate);
            // The day chart uses only the first lookup path in addUsage, so it can be built before
            // hmWeekDay is filled.
            chart1 = createAgentUsageChart(createAgentUsageHashMap(stat.getDayStatistic(), StatisticUsage.GRAPH_TYPE_DAY), StatisticUsage.GRAPH_TYPE_DAY);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            // For each weekday i from 1 to 7, this moves the calendar to that weekday within the
            // current week and records its day of year. For example, if today is Wednesday with
            // day of year 100 and the week starts on Sunday, "1" maps to 97 and "7" maps to 103.
            for (int i = 1; i < 8; i++) {
                calendar.set(Calendar.DAY_OF_WEEK, i);
                hmWeekDay.put(String.valueOf(i), new Integer(calendar.get(Calendar.DAY_OF_YEAR)));
            }
            // Built only after hmWeekDay is filled, because week samples are shifted onto those
            // days of year.
            chart2 = createAgentUsageChart(createAgentUsageHashMap(stat.getWeekStatistic(), StatisticUsage.GRAPH_TYPE_WEEK), StatisticUsage.GRAPH_TYPE_WEEK);
        }
        // Both charts are assumed non-null here, so only the two report type constants lead to a
        // usable panel.
        chart1.setBackgroundPaint(Color.white);
        chart2.setBackgroundPaint(Color.white);

        chartPanelUp = new ChartPanel(chart1);
        chartPanelDown = new ChartPanel(chart2);

        // Each chart asks for 800x300, which is wider than the 700-wide scroll pane, so a
        // horizontal scroll bar can appear.
        chartPanelUp.setPreferredSize(new Dimension(800, 300));
        chartPanelDown.setPreferredSize(new Dimension(800, 300));
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        // With gridx 0 and RELATIVE gridy, each added panel goes on a new row in the same column,
        // stacking the two charts.
        c.gridy = GridBagConstraints.RELATIVE;
        chartsPanel.add(chartPanelUp, c);
        chartsPanel.add(chartPanelDown, c);
        chartsPanel.setBackground(Color.white);
        return pan;
    }

    /**
     * Applies statistic data to StatisticUsage objects and fills with them HashMap.
     *
     * @param list Statictic data list.
     * @param graphType type of graph: day of week or time of day.
     * @return HashMap of StatisticUsage objects filled with data.
     */
    private HashMap createAgentUsageHashMap(List list, int graphType) {
        HashMap hashMap = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            AgentStatisticData data = (AgentStatisticData) list.get(i);
            if (hashMap.get(data.getAgentName()) != null) {
                StatisticUsage usage = (StatisticUsage) hashMap.get(data.getAgentName());
                // The entry is updated in place; storing it again under the same key leaves the
                // map unchanged.
                usage.addUsage(data);
                hashMap.put(data.getAgentName(), usage);
            } else {
                StatisticUsage usage = new StatisticUsage(graphType);
                usage.addUsage(data);
                hashMap.put(data.getAgentName(), usage);
            }
        }
        return hashMap;
    }

    /**
     * Creates agent usage chart.
     *
     * @param hashMap HashMap containing with StatisticUsage objects with data.
     * @param graphType type of graph: day of week or time of day.
     * @return agent usage chart.
     */
    private JFreeChart createAgentUsageChart(HashMap hashMap, int graphType) {
        DateAxis dateAxis = new DateAxis(Resources.get("GraphReportDialog.time"));
        Font f = dateAxis.getTickLabelFont();
        // Tick labels use the default font two points smaller; the axis label keeps the default
        // size.
        dateAxis.setTickLabelFont(new Font(f.getFontName(), f.getStyle(), f.getSize() - 2));
        dateAxis.setLabelFont(new Font(f.getFontName(), f.getStyle(), f.getSize()));
        NumberAxis numberAxis = new NumberAxis(Resources.get("GraphReportDialog.percentOfAllJobs"));
        numberAxis.setNumberFormatOverride(NumberFormat.getPercentInstance());
        numberAxis.setLabelFont(new Font(f.getFontName(), f.getStyle(), f.getSize()));
        if (graphType == StatisticUsage.GRAPH_TYPE_DAY) {
            dateAxis.setDateFormatOverride(DateUtil.getTime24Hours());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Hour, AM/PM, minutes, seconds and milliseconds are reset, so both bounds fall at
            // midnight. Adding 24 hours to a lenient calendar rolls into the next day, giving a
            // 24-hour range that starts today.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date startDate = calendar.getTime();
            // With HOUR at 0 and AM, adding 24 gives an hour value of 24, which the lenient
            // calendar turns into midnight of the next day.
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 24);
            Date endDate = calendar.getTime();
            dateAxis.setRange(startDate, endDate);
        }
        if (graphType == StatisticUsage.GRAPH_TYPE_WEEK) {
            dateAxis.setDateFormatOverride(DateUtil.getWeekday());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Day 1 is Calendar.SUNDAY. The range starts one day before this week's Sunday and
            // ends on the following Sunday, so the axis spans eight days.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            // 24 * 3600 * 1000 is one day in milliseconds (86,400,000), which still fits in int.
            Date startDate = new Date(calendar.getTime().getTime() - 24 * 3600 * 1000);
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            Date endDate = calendar.getTime();
            dateAxis.setRange(startDate, endDate);
        }
        // The plot starts with an empty placeholder dataset at index 0. The first agent's dataset
        // replaces it through setDataset(0, ...).
        XYPlot xyPlot = new XYPlot(new TimePeriodValuesCollection(new TimePeriodValues("")), dateAxis, numberAxis, new StandardXYItemRenderer());
        JFreeChart chart = new JFreeChart(xyPlot);

        if (graphType == StatisticUsage.GRAPH_TYPE_DAY) {
            // Only the day chart gets a main title; the week chart under it shows just its
            // subtitle.
            chart.setTitle(Resources.get("GraphReportDialog.titleServerLoadBalancing"));
            chart.addSubtitle(new TextTitle(Resources.get("GraphReportDialog.titleLoadByTimeofDay"),
                    dateAxis.getLabelFont()));
        }
        if (graphType == StatisticUsage.GRAPH_TYPE_WEEK) {
            chart.addSubtitle(new TextTitle(Resources.get("GraphReportDialog.titleLoadByTimeofWeek"),
                    dateAxis.getLabelFont()));
        }

        // Filled with nothing and never handed to the plot, so the legend comes from the dataset
        // keys.
        LegendItemCollection legendItemCollection = new LegendItemCollection();
        // HashMap iteration order decides which agent gets which index, and so which colour; that
        // order is not tied to the input order.
        Iterator iterator = hashMap.keySet().iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            Object key = iterator.next();
            StatisticUsage usage = (StatisticUsage) hashMap.get(key);
            StandardXYItemRenderer renderer = new StandardXYItemRenderer();
            renderer.setPlotLines(true);
            renderer.setShapesFilled(true);
            // Counter 0 gets blue, 1 red and so on; colours repeat every seven agents.
            setMonitorColor(renderer, counter);
            TimePeriodValues timePeriodValues = usage.getTimePeriodValues();
            // Appends a zero at the end of the last sample's one-second period, so the line drops
            // to zero after the final sample. It relies on each usage having at least one item,
            // which holds because every map entry is created by addUsage.
            timePeriodValues.add(
                    new Second(timePeriodValues.getDataItem(
                                    timePeriodValues.getItemCount() - 1
                            ).getPeriod().getEnd()
                    ), 0d);
            String keyName = "";
            // An agent with an empty name is labelled with the local-agent resource text in the
            // legend.
            if (key.toString().length() != 0) {
                keyName = key.toString();
            } else {
                keyName = Resources.get("GraphReportDialog.localAgent");
            }
            timePeriodValues.setKey(keyName);
            ((XYPlot) chart.getPlot()).setDataset(counter, new TimePeriodValuesCollection(timePeriodValues));
            ((XYPlot) chart.getPlot()).setRenderer(counter, renderer);
            counter++;
        }
        return chart;
    }

    /**
     * Applies queue average time statistic data to StatisticUsage objects and fills with them HashMap.
     *
     * @param list Statictic data list.
     * @param graphType type of graph: average time / queued jobs.
     * @return HashMap of StatisticUsage objects filled with data.
     */
    private HashMap createJobQueueHashMap(List list, int graphType) {
        HashMap hashMap = new HashMap();
        if (graphType == StatisticUsage.GRAPH_TYPE_AVERAGE) {
            for (int i = 0; i < list.size(); i++) {
                QueueAverageTimeStatistic stat = (QueueAverageTimeStatistic) list.get(i);
                if (hashMap.get(stat.getQueueName()) != null) {
                    StatisticUsage usage = (StatisticUsage) hashMap.get(stat.getQueueName());
                    usage.addQueueUsage(stat);
                    hashMap.put(stat.getQueueName(), usage);
                } else {
                    StatisticUsage usage = new StatisticUsage(graphType);
                    usage.addQueueUsage(stat);
                    hashMap.put(stat.getQueueName(), usage);
                }
            }
        }
        if (graphType == StatisticUsage.GRAPH_TYPE_QUEUED_JOBS) {
            for (int i = 0; i < list.size(); i++) {
                QueueOrderStatistic stat = (QueueOrderStatistic) list.get(i);
                if (hashMap.get(stat.getQueueName()) != null) {
                    StatisticUsage usage = (StatisticUsage) hashMap.get(stat.getQueueName());
                    usage.addQueueOrderUsage(stat);
                    hashMap.put(stat.getQueueName(), usage);
                } else {
                    StatisticUsage usage = new StatisticUsage(graphType);
                    usage.addQueueOrderUsage(stat);
                    hashMap.put(stat.getQueueName(), usage);
                }
            }
        }
        return hashMap;
    }

    /**
     * Creates queue average time or queued jobs chart.
     *
     * @param hashMap HashMap containing with StatisticUsage objects with data.
     * @param graphType type of graph: average time / queued jobs.
     * @return queue average time or queued jobs chart.
     */
    private JFreeChart createJobQueueChart(HashMap hashMap, int graphType) {
        DateAxis dateAxis = new DateAxis(Resources.get("GraphReportDialog.time"));
        Font f = dateAxis.getTickLabelFont();
        dateAxis.setTickLabelFont(new Font(f.getFontName(), f.getStyle(), f.getSize() - 2));
        dateAxis.setLabelFont(new Font(f.getFontName(), f.getStyle(), f.getSize()));
        NumberAxis numberAxis = new NumberAxis(Resources.get("GraphReportDialog.averageTimeinQueue"));
        // Only the average chart gets the date-and-time tick format; the queued-jobs chart keeps
        // the axis default.
        if (graphType == StatisticUsage.GRAPH_TYPE_AVERAGE) {
            dateAxis.setDateFormatOverride(DateUtil.getDateTime());
        }
        if (graphType == StatisticUsage.GRAPH_TYPE_QUEUED_JOBS) {
            // The axis is replaced so the queued-jobs chart gets its own label; the average-time
            // label is only kept for the average graph.
            numberAxis = new NumberAxis(Resources.get("GraphReportDialog.ofQueued"));
        }
        numberAxis.setLabelFont(new Font(f.getFontName(), f.getStyle(), f.getSize()));
        XYPlot xyPlot = new XYPlot(new TimePeriodValuesCollection(new TimePeriodValues("")), dateAxis, numberAxis, new StandardXYItemRenderer());
        JFreeChart chart = new JFreeChart(xyPlot);
        Iterator iterator = hashMap.keySet().iterator();
        int counter = 0;
        // startDateTemp is a marker: firstQueueJobsDate is compared to it by reference afterwards
        // to tell whether any series start replaced it.
        Date startDateTemp = new Date();
        Date firstQueueJobsDate = startDateTemp;
        if (graphType == StatisticUsage.GRAPH_TYPE_AVERAGE) {
            chart.setTitle(Resources.get("GraphReportDialog.titleJobQueueUtilization"));
            while (iterator.hasNext()) {
                Object key = iterator.next();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer();
                StatisticUsage usage = (StatisticUsage) hashMap.get(key);
                setMonitorColor(renderer, counter);
                TimePeriodValues timePeriodValues = usage.getTimePeriodValues();
                timePeriodValues.setKey(key.toString());
                // Item 0 is the first point added for the queue. In the average graph that is the
                // start of its first interval, so this keeps the earliest start seen so far.
                if (firstQueueJobsDate.after(timePeriodValues.getDataItem(0).getPeriod().getStart())) {
                    firstQueueJobsDate = timePeriodValues.getDataItem(0).getPeriod().getStart();
                }
                ((XYPlot) chart.getPlot()).setDataset(counter, new TimePeriodValuesCollection(timePeriodValues));
                ((XYPlot) chart.getPlot()).setRenderer(counter, renderer);
                counter++;
            }
        }
        if (graphType == StatisticUsage.GRAPH_TYPE_QUEUED_JOBS) {
            while (iterator.hasNext()) {
                Object key = iterator.next();
                // A step renderer holds each queued count flat until the next change, which suits
                // counts that change at discrete moments.
                XYStepRenderer renderer = new XYStepRenderer();
                StatisticUsage usage = (StatisticUsage) hashMap.get(key);
                setMonitorColor(renderer, counter);
                TimePeriodValues timePeriodValues = usage.getTimePeriodValues();
                timePeriodValues.setKey(key.toString());
                // As in the agent chart, a closing zero at the end of the last sample's second
                // brings the step line back down to zero.
                timePeriodValues.add(
                        new Second(timePeriodValues.getDataItem(
                                        timePeriodValues.getItemCount() - 1
                                ).getPeriod().getEnd()
                        ), 0d);
                if (firstQueueJobsDate.after(timePeriodValues.getDataItem(0).getPeriod().getStart())) {
                    firstQueueJobsDate = timePeriodValues.getDataItem(0).getPeriod().getStart();
                }
                ((XYPlot) chart.getPlot()).setDataset(counter, new TimePeriodValuesCollection(timePeriodValues));
                ((XYPlot) chart.getPlot()).setRenderer(counter, renderer);
                counter++;
            }
        }
        Date endDate = new Date();
        // Reference equality is meant here. It is true only when no series start was earlier than
        // the moment startDateTemp was created, including when the map is empty.
        if (firstQueueJobsDate == startDateTemp) {
            firstQueueJobsDate = startDate;
        }
        dateAxis.setRange(firstQueueJobsDate, endDate);
        return chart;
    }

    /**
     * Sets the rendered color using the entrys index.
     *
     * @param renderer the renderer of chart.
     * @param index the index of enry.
     * @return the updated renderer.
     */
    private AbstractRenderer setMonitorColor(AbstractRenderer renderer, int index) {
        int i = index;
        Color color = null;
        int tmpIndex;
        if (i < 7) {
            tmpIndex = i;
        } else {
            tmpIndex = i - i / 7 * 7;
        }
        switch (tmpIndex) {
            case 0:
                color = Color.blue;
                break;
            case 1:
                color = Color.red;
                break;
            case 2:
                color = Color.green;
                break;
            case 3:
                color = Color.cyan;
                break;
            case 4:
                color = Color.gray;
                break;
            case 5:
                color = Color.pink;
                break;
            case 6:
                color = Color.orange;
                break;
            case 7:
                color = Color.magenta;
                break;
            default:
        }
        // For a negative index no case matches and the paint is set to null.
        renderer.setPaint(color);
        renderer.setStroke(new BasicStroke(2f));
        return renderer;
    }

    /**
     * Creates actions.
     */
    private void createActions() {
        {
            // SchedAction runs actionPerformedImpl, which may throw SchedException or JRException.
            rerunAction = new SchedAction() {
                public void actionPerformedImpl(ActionEvent e)
                        throws SchedException, JRException {

                    // Child index 1 is the second component added to the content pane. On the
                    // first rerun that is the report viewer; after that it is the previous chart
                    // pane. The removal happens only after a date is entered in the parameters
                    // dialog.
                    ReportParametersDialog dialog = new ReportParametersDialog(ctrl, frame);
                    dialog.show();
                    // A null date means the dialog was left without a date, so the charts and
                    // content stay unchanged.
                    if (dialog.getEnteredDate() != null) {
                        if (panel.getComponentCount() >= 2)  {
                            panel.remove(1);
                        }
                        // Must be set before generateReport, because createChartPanel fetches
                        // statistics for this field.
                        startDate = dialog.getEnteredDate();
                        generateReport();
                    }
                }
            };
            ActionUtil.setupAction(rerunAction, null, null,
                    RES_PREFIX + "menuFileRerun",
                    RES_PREFIX + "menuFileRerunMnemonic", true,
                    Resources.createIcon(
                            "com/allelia/jscheduler/ui/res/reload.gif"));
        }
        // Disposing releases the frame; the charts are not kept anywhere else after that.
        closeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GraphReportDialog.this.dispose();
            }
        };
        // The Alt+S key stroke is handed to setupAction together with the close resources.
        ActionUtil.setupAction(closeAction, KeyStroke.getKeyStroke('s', ActionEvent.ALT_MASK), null,
                RES_PREFIX + "menuFileClose",
                RES_PREFIX + "menuFileCloseMnemonic", true,
                Resources.createIcon(
                        "com/allelia/jscheduler/ui/res/close.gif"));
        {
            printAction = new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    // The frame title names the printer job, so the job carries the report type's
                    // title.
                    job.setJobName(getTitle());
                    PageFormat format = job.defaultPage();
                    // Landscape is offered as the starting format because the two charts are wider
                    // than they are tall.
                    format.setOrientation(PageFormat.LANDSCAPE);
                    PageFormat chosenFormat = job.pageDialog(format);
                    // the page dialog returns the same format when cancelled
                    if (chosenFormat != format) {
                        // The whole chart panel is printed through DoubleChartPanel.print, which
                        // draws both charts on a single page.
                        job.setPrintable(chartsPanel, chosenFormat);
                        if (job.printDialog()) {
                            try {
                                job.print();
                            } catch (PrinterException e) {
                                // A print failure is shown to the user as a message dialog instead
                                // of being thrown.
                                JOptionPane.showMessageDialog(chartsPanel, e);
                            }
                        }
                    }
                }
            };
            ActionUtil.setupAction(printAction, null, null,
                    RES_PREFIX + "menuFilePrint",
                    RES_PREFIX + "menuFilePrintMnemonic", true,
                    Resources.createIcon(
                            "com/allelia/jscheduler/ui/res/print.gif"));
        }
        {
            saveAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The chooser opens in the folder stored in user.dir, which an earlier
                        // save may have replaced.
                        String currentDir = System.getProperty("user.dir");
                        CustomFileChooser.CustomFileChooserSave dialog = new CustomFileChooser.CustomFileChooserSave(currentDir);
                        dialog.setDialogTitle(Resources.get("ReportViewer.save"));
                        FileFilterImp f = new FileFilterImp();
                        // The filter only narrows what the chooser lists; the chosen name is used
                        // as typed, without adding an extension.
                        f.addExtension("pdf");
                        f.setDescription(Resources.get("ReportViewer.pdfFiles"));
                        dialog.setFileFilter(f);
                        int returnVal = dialog.showSaveDialog(reportViewer);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            String path = dialog.getSelectedFile().getCanonicalPath();
                            String filePath = dialog.getSelectedFile().getParentFile().getPath();
                            Properties p = System.getProperties();
                            // Storing the chosen folder in user.dir makes the next save dialog
                            // open there. This changes a JVM-wide system property.
                            p.put("user.dir", filePath);
                            System.setProperties(p);
                            // The PDF always uses 600x400 per chart, whatever the on-screen size.
                            saveChartToPDF(path, 600, 400);
                        }
                    } catch (Exception ex) {
                        // Any failure, including an I/O error while writing the PDF, is reported
                        // with the exception message in an error dialog.
                        CustomOptionPane.showMessageDialog(reportViewer,
                                ex.getMessage(),
                                Resources.get("ReportViewer.save"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            ActionUtil.setupAction(saveAction, null, null,
                    RES_PREFIX + "menuFileSaveAs",
                    RES_PREFIX + "menuFileSaveAsMnemonic", true,
                    Resources.createIcon(
                            "com/allelia/jscheduler/ui/res/save.gif"));
        }

    }

    /**
     * Holds the time series for one agent or queue in a TimePeriodValues that grows with each add
     * call. The graph type given at construction decides how agent sample times are adjusted.
     * Callers read the series through getTimePeriodValues and then change it further (key, closing
     * zero).
     */
    class StatisticUsage {
        static final int GRAPH_TYPE_DAY = 1;
        static final int GRAPH_TYPE_WEEK = 2;
        static final int GRAPH_TYPE_AVERAGE = 3;
        static final int GRAPH_TYPE_QUEUED_JOBS = 4;

        private String name = null;
        /**
         * Starts empty with an empty key; chart code later sets the key to the agent or queue name
         * shown in the legend.
         */
        private TimePeriodValues timePeriodValues = new TimePeriodValues("");
        private XYDataset xyDataset;
        private int graphType;

        StatisticUsage(int _graphType) {
            graphType = _graphType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public TimePeriodValues getTimePeriodValues() {
            return timePeriodValues;
        }

        public void setUsageList(TimePeriodValues timePeriodValues) {
            this.timePeriodValues = timePeriodValues;
        }

        public XYDataset getXyDataset() {
            return xyDataset;
        }

        public void setXyDataset(XYDataset xyDataset) {
            this.xyDataset = xyDataset;
        }

        /**
         * Turns one agent sample into a chart point. The day graph moves the sample to today, and
         * the week graph moves it to the matching weekday of the current week. The time of day is
         * kept in both cases. The very first sample is preceded by a zero at the same second, so
         * the line rises from zero.
         */
        void addUsage(AgentStatisticData statisticData) {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date());
            Calendar inputDateCalendar = Calendar.getInstance();
            inputDateCalendar.setTime(statisticData.getTime());
            if (graphType == GRAPH_TYPE_DAY) {
                // The day graph moves every sample to today's date while keeping its time of day,
                // so all days overlay the 24-hour axis. Both the year and the day of year are
                // taken from today.
                inputDateCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                inputDateCalendar.set(Calendar.DAY_OF_YEAR, currentCalendar.get(Calendar.DAY_OF_YEAR));
            }
            if (graphType == GRAPH_TYPE_WEEK) {
                // Only the day of year is replaced here; the year stays the sample's own. A
                // weekday missing from hmWeekDay leaves the date unchanged.
                if (hmWeekDay.get(String.valueOf(inputDateCalendar.get(Calendar.DAY_OF_WEEK))) != null) {
                    inputDateCalendar.set(Calendar.DAY_OF_YEAR,((Integer) hmWeekDay.get(String.valueOf(inputDateCalendar.get(Calendar.DAY_OF_WEEK)))).intValue());
                }
            }
            Date date = inputDateCalendar.getTime();
            if (timePeriodValues.getItemCount() == 0) {
                timePeriodValues.add(new Second(date), 0d);
            }
            timePeriodValues.add(new Second(date), statisticData.getUsage());
        }

        /**
         * Adds four points that draw a box for one interval. For example, start 10:00, end 10:30
         * and average 120 give (10:00,0), (10:00,120), (10:30,120), (10:30,0), so the line returns
         * to zero between intervals.
         */
        void addQueueUsage(QueueAverageTimeStatistic stat) {
            timePeriodValues.add(new Second(stat.getStart()), 0d);
            timePeriodValues.add(new Second(stat.getStart()), stat.getAverageTime());
            timePeriodValues.add(new Second(stat.getEnd()), stat.getAverageTime());
            timePeriodValues.add(new Second(stat.getEnd()), 0d);
        }

        /**
         * Each entry time gets the queue count at that moment. The first call also adds a zero at
         * the same second, so the step line starts from zero.
         */
        void addQueueOrderUsage(QueueOrderStatistic stat) {
            if (timePeriodValues.getItemCount() == 0) {
                timePeriodValues.add(new Second(stat.getDateEntered()), 0d);
            }
            timePeriodValues.add(new Second(stat.getDateEntered()), stat.getOrder());
        }
    }

    /**
     * Printable that draws both charts on one page, so a print job never has more than page 0.
     */
    class DoubleChartPanel extends JPanel implements Printable {
        public int print(Graphics g, PageFormat pf, int pageIndex) {
            int ret = Printable.NO_SUCH_PAGE;
            // Any page index other than 0 reports NO_SUCH_PAGE, which ends the job after one page.
            if (pageIndex == 0) {
                ret = Printable.PAGE_EXISTS;
            } else {
                return ret;
            }

            pf.setOrientation(PageFormat.LANDSCAPE);
            Graphics2D g2 = (Graphics2D) g;
            double x = pf.getImageableX();
            double y = pf.getImageableY();
            double w = pf.getImageableWidth();
            double h = pf.getImageableHeight();
                // The imageable height is split evenly. For example, a 720x540 area gives each
                // chart 720x270, with the lower chart starting 270 below the upper one.
                h = h / 2;

            // The charts are taken from the panels, so they match what is currently on screen
            // after any rerun.
            JFreeChart chart = chartPanelUp.getChart();
            chart.draw(g2, new Rectangle2D.Double(x, y, w, h),
                    new Point2D.Double(x, y), null);
            chart = chartPanelDown.getChart();
            chart.draw(g2, new Rectangle2D.Double(x, y+h, w, h),
                    new Point2D.Double(x, y + h), null);
            return ret;
        }
    }

    /**
     * Menu bar with a File menu of rerun, print, save and close, followed by the help menu added
     * through MenuUtil. It uses the action fields, so it must be built after createActions.
     */
    private class MainMenu extends JMenuBar {
        public MainMenu() {
            JMenu menu = createMenu("menuFile", "menuFileMnemonic");
            // Component names let the menu and its items be found by getName.
            menu.setName("FileMenu");
            JMenuItem mi;
            mi = menu.add(rerunAction);
            mi.setName("RerunMenuItem");
            menu.add(new JSeparator());
            mi = menu.add(printAction);
            mi.setName("PrintMenuItem");
            mi = menu.add(saveAction);
            mi.setName("SaveMenuItem");
            menu.add(new JSeparator());
            mi = menu.add(closeAction);
            mi.setName("CloseMenuItem");
            add(menu);

            MenuUtil.addHelpMenu(ctrl, this, GraphReportDialog.this);
        }

        private JMenu createMenu(String resKey, String resMnemonic) {
            // The menu text is looked up under RES_PREFIX, e.g. "GraphReportDialog.menuFile".
            JMenu menu = new JMenu(Resources.get(RES_PREFIX + resKey));
            // A null mnemonic key leaves the menu without a mnemonic.
            if (resMnemonic != null) {
                menu.setMnemonic(Resources.getMnemonic(RES_PREFIX +  resMnemonic));
            }
            return menu;
        }

    }

}
