/*
 * Holds the COM class identifier and programmatic identifier of a CompareInfo component, as Jawin
 * values.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

public interface CompareInfo {
    public static final GUID clsID = new GUID("{9A760399-7194-4104-BC04-7397ADC05F62}");
    public static final String progID = new String("vb24x7.CompareInfo");
}
