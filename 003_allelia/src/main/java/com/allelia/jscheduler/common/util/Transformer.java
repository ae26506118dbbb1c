package com.allelia.jscheduler.common.util;

/**
 * Defines a functor interface implemented by classes that transform one object
 * into another.
 * <p>
 * A <code>Transformer</code> converts the input object to the output object.
 * The input object should not be changed by this method [ie. return a new
 * object not a changed input]. The transform method may be called many times in
 * a process. Therefore to regain a widely used object it is advised to create
 * objects as soon as the Transformer starts.
 * 
 * 
 */
public interface Transformer {

    /**
     * Transforms the input object (leaving it unchanged) into the output object.
     * 
     * @param o
     *            the object to be transformed.
     * @return a transformed object.
     */
    Object transform(Object o);
}
