/*
 * Supplies a combo box list of fixed look-back periods, from one hour to one year, and turns a
 * chosen index into the start of that period counted back from the current time. The constructor
 * puts one localized label per period at the index given by the matching PERIOD_ constant, and
 * getStartDate switches on the same constants, which keeps list position and date arithmetic
 * linked. Agent entries can also be inserted in name order among any ModelItem entries already in
 * the list.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

public class PeriodComboModel extends DefaultComboBoxModel {

    /**
     * Each constant is both the list index of its label and the case that getStartDate switches
     * on. The values run from 0 to 17 without gaps because the constructor inserts the labels in
     * ascending order, each at the current end of the list.
     */
    public final static int PERIOD_1_HOUR = 0;
    public final static int PERIOD_3_HOURS = 1;
    public final static int PERIOD_6_HOURS = 2;
    public final static int PERIOD_1_DAY = 3;
    public final static int PERIOD_2_DAYS = 4;
    public final static int PERIOD_3_DAYS = 5;
    public final static int PERIOD_5_DAYS = 6;

    public final static int PERIOD_10_DAYS = 7;
    public final static int PERIOD_1_WEEK = 8;
    public final static int PERIOD_2_WEEKS = 9;
    public final static int PERIOD_3_WEEKS = 10;
    public final static int PERIOD_1_MONTH = 11;
    public final static int PERIOD_2_MONTHS = 12;
    public final static int PERIOD_3_MONTHS = 13;
    public final static int PERIOD_4_MONTHS = 14;
    public final static int PERIOD_5_MONTHS = 15;
    public final static int PERIOD_6_MONTHS = 16;
    public final static int PERIOD_1_YEAR = 17;

    private static final Logger log = org.apache.log4j.Logger.getLogger(PeriodComboModel.class);
    private static final String RES_PREFIX = "PeriodComboModel.";

    private boolean insertLeastBusy;

    public PeriodComboModel() {
        // Each insert position equals the current list size, so the labels land in constant order.
        // Reordering these lines or changing the constants would give an index the wrong label, or
        // a position past the end of the list.
        insertElementAt(Resources.get(RES_PREFIX + "period1hour"), PERIOD_1_HOUR);
        insertElementAt(Resources.get(RES_PREFIX + "period3hours"), PERIOD_3_HOURS);
        insertElementAt(Resources.get(RES_PREFIX + "period6hours"), PERIOD_6_HOURS);
        insertElementAt(Resources.get(RES_PREFIX + "period1day"), PERIOD_1_DAY);
        insertElementAt(Resources.get(RES_PREFIX + "period2days"), PERIOD_2_DAYS);
        insertElementAt(Resources.get(RES_PREFIX + "period3days"), PERIOD_3_DAYS);
        insertElementAt(Resources.get(RES_PREFIX + "period5days"), PERIOD_5_DAYS);
        insertElementAt(Resources.get(RES_PREFIX + "period10days"), PERIOD_10_DAYS);
        insertElementAt(Resources.get(RES_PREFIX + "period1week"), PERIOD_1_WEEK);
        insertElementAt(Resources.get(RES_PREFIX + "period2weeks"), PERIOD_2_WEEKS);
        insertElementAt(Resources.get(RES_PREFIX + "period3weeks"), PERIOD_3_WEEKS);
        insertElementAt(Resources.get(RES_PREFIX + "period1month"), PERIOD_1_MONTH);
        insertElementAt(Resources.get(RES_PREFIX + "period2months"), PERIOD_2_MONTHS);
        insertElementAt(Resources.get(RES_PREFIX + "period3months"), PERIOD_3_MONTHS);
        insertElementAt(Resources.get(RES_PREFIX + "period4months"), PERIOD_4_MONTHS);
        insertElementAt(Resources.get(RES_PREFIX + "period5months"), PERIOD_5_MONTHS);
        insertElementAt(Resources.get(RES_PREFIX + "period6months"), PERIOD_6_MONTHS);
        insertElementAt(Resources.get(RES_PREFIX + "period1year"), PERIOD_1_YEAR);
    }

    /**
     * Returns the current time moved back by the period whose constant is si; an si that matches
     * no case leaves the calendar unchanged, so the result is simply now. The calendar from
     * getInstance is lenient, so a field set below its range rolls into the previous unit. For
     * example, on day 3 of the year, PERIOD_5_DAYS sets DAY_OF_YEAR to -2, which normalizes to
     * December 29 of the previous year.
     */
    public Date getStartDate(int si) {
        Date endDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        switch (si) {
        case PERIOD_1_HOUR:
            // HOUR is the 12-hour field, and lenient normalization still carries a negative value
            // back across noon, midnight and the day: 0 minus 1 becomes 11 of the previous
            // half-day.
            c.set(Calendar.HOUR, c.get(Calendar.HOUR) - 1);
            break;
        case PERIOD_3_HOURS:
            c.set(Calendar.HOUR, c.get(Calendar.HOUR) - 3);
            break;
        case PERIOD_6_HOURS:
            c.set(Calendar.HOUR, c.get(Calendar.HOUR) - 6);
            break;
        case PERIOD_1_DAY:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 1);
            break;
        case PERIOD_2_DAYS:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 2);
            break;
        case PERIOD_3_DAYS:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 3);
            break;
        case PERIOD_5_DAYS:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 5);
            break;
        case PERIOD_10_DAYS:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 10);
            break;
        case PERIOD_1_WEEK:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);
            break;
        case PERIOD_2_WEEKS:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 14);
            break;
        case PERIOD_3_WEEKS:
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 21);
            break;
        case PERIOD_1_MONTH:
            // Month arithmetic keeps the day of the month. In January, MONTH becomes -1 and
            // normalizes to December of the previous year.
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
            break;
        case PERIOD_2_MONTHS:
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 2);
            break;
        case PERIOD_3_MONTHS:
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 3);
            break;
        case PERIOD_4_MONTHS:
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 4);
            break;
        case PERIOD_5_MONTHS:
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 5);
            break;
        case PERIOD_6_MONTHS:
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 6);
            break;
        case PERIOD_1_YEAR:
            c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
            break;
        }
        return c.getTime();
    }

    public void init() {
    }

    /**
     * Inserts before the first agent entry whose name sorts at or after the new name. An entry with an
     * equal name therefore ends up after the new one. With no such entry, the new item is
     * appended.
     */
    public void addAgent(final JID id, final String name) {
        int inspos = getSize();
        for (int i = 0; i < getSize(); i++) {
            // Entries of any type other than ModelItem are skipped, so they never decide the
            // insert position.
            if (!(getElementAt(i) instanceof ModelItem)) {
                continue;
            }
            ModelItem item = (ModelItem) getElementAt(i);
            // For existing agents b and d, adding c gives compareAgentName(c, b) > 0 and then
            // compareAgentName(c, d) <= 0, so inspos becomes d's index and the list reads b, c, d.
            if (SimpleSorting.compareAgentName(name, item.getName()) <= 0) {
                inspos = i;
                break;
            }
        }
        insertElementAt(new ModelItem(id, name, ModelItem.TYPE_AGENT), inspos);
    }

    /**
     * Scans linearly for the entry whose id equals id and returns -1 when none matches. It casts
     * every entry to ModelItem and calls equals on id, so it expects a list of ModelItems only and
     * a non-null id.
     */
    private int indexOf(JID id) {
        for (int i = 0; i < getSize(); i++) {
            ModelItem item = (ModelItem) getElementAt(i);
            if (id.equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }
}
