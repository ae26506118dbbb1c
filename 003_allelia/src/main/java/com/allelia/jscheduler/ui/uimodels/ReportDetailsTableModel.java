/*
 * Presents the reports of the controller's report set as a three-column table of id, name and
 * type. The constructor fetches the set and builds a name comparator. initData then rebuilds the
 * rows from the set and sorts them, so the table stays empty until initData runs. Each row is an
 * Object array whose positions follow the header order.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;
import com.allelia.oblalio.report.beans.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class ReportDetailsTableModel extends AbstractDetailsTableModel{
    
    private static Logger log = Logger.getLogger(ReportDetailsTableModel.class);
    private static final String RES_PREFIX = "ReportDetailsTableModel.";
    /**
     * The header order must match the element order built in makeRow, because getValueAt uses the
     * column index directly on each row array.
     */
    private final String tabHeaders[] = new String[] {
        Resources.get(RES_PREFIX + "rep_id"),
        Resources.get(RES_PREFIX + "rep_name"),
        Resources.get(RES_PREFIX + "rep_type")
    };
    private ReportSet repSet;
    private Comparator comp;


    public ReportDetailsTableModel(UIController controller) {
        tableRows = new ArrayList(20);
        repSet = controller.getBusiness().getReportSet();
        // Compares element 1 of each row, the report name, so rows are sorted by name.
        comp = new Comparator() {
            public int compare(Object a, Object b) {
                return SimpleSorting.compareReportName(
                    (String) ((Object[]) a)[1], 
                    (String) ((Object[]) b)[1]);
            }
        };
    }

    public void initData() {
        // Clearing first lets repeated calls refresh the rows without duplicating them.
        tableRows.clear();
        Report report;
        Enumeration e = repSet.reports();
        while (e.hasMoreElements()) {
            report = (Report) e.nextElement();
            tableRows.add(makeRow(report));
        }
        Collections.sort(tableRows, comp);
    }


    private Object[] makeRow(Report report) {
        // Zero counts as custom: id 0 gives the custom label, while id -1 gives built-in.
        String type = (report.getId() >= 0) ? 
            Resources.get("Global.report_custom") :
            Resources.get("Global.report_builtin");
        return new Object[] {
            report.getId(),
            report.getName(),
            type
        };
    }

    public int getColumnCount() {
        return tabHeaders.length;
    }


    public int getRowCount() {
        if (tableRows == null) {
            return 0;
        }
        return tableRows.size();
    }

    public String getColumnName(int columnIndex) {
        return tabHeaders[columnIndex];
    }

    /**
     * Both indexes go straight to the list and the array, so out-of-range values throw.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return ((Object[]) tableRows.get(rowIndex))[columnIndex];
    }

}
