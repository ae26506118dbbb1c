package com.allelia.jscheduler.ui.misc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Table cell renderer to display date fields in the tables.
 *
 */
public class DateTableRenderer extends NullBorderTableRenderer {
    
    private DateFormat formatter;

    public DateTableRenderer(SimpleDateFormat formatter) {
        this.formatter = formatter;
    }
    
    /* (non-Javadoc)
     * @see com.allelia.jscheduler.ui.misc.NullBorderTableRenderer#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object value) {
        // A null value renders as an empty cell. Other values must be something the DateFormat can
        // format, such as a Date or Number.
        setText((value == null) ? "" : formatter.format(value));
    }

}
