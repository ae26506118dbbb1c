/*
 * Orders Basic objects by name, ignoring case; a non-Basic argument or a null name makes compare
 * return 0.
 */
package com.oblalio.utils;

import com.oblalio.beans.Basic;

import java.util.Comparator;

public class AlphaComparator implements Comparator {

    public int compare( Object o1, Object o2){

        int ret= 0;

        try{
            Basic obj1 = (Basic)o1;
            Basic obj2 = (Basic)o2;

            // E.g. "beta" against "Alpha" is positive.
            ret = obj1.getName().toLowerCase().compareTo( obj2.getName().toLowerCase());

        }catch( ClassCastException ex){
        }catch( NullPointerException ex){
        }

        return ret;
    }
}
