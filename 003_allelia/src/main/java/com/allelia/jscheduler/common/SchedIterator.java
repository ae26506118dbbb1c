/*
 * An iterator whose next can throw SchedException, and which also reports its size.
 */
package com.allelia.jscheduler.common;

public interface SchedIterator {

    boolean hasNext();
    Object next() throws SchedException;
    int size();
}
