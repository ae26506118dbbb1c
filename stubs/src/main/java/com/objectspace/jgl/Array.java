/*
 * Stands in for com.objectspace.jgl.Array (ObjectSpace JGL collections, not served):
 * the growable sequence JDPB_Connection keeps its reply queue in. Hands on to java.util.ArrayList.
 */
package com.objectspace.jgl;

import java.util.ArrayList;

public class Array extends ArrayList<Object>
{
}
