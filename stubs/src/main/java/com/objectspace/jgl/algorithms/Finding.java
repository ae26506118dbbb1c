/*
 * Stands in for com.objectspace.jgl.algorithms.Finding (ObjectSpace JGL collections, not served):
 * finds the first element of a container that a predicate accepts.
 */
package com.objectspace.jgl.algorithms;

import java.util.Collection;
import java.util.function.Predicate;

public final class Finding
{
    private Finding()
    {
    }

    /** The first element the predicate accepts, or null. */
    public static Object detect(Collection<?> container, Predicate<Object> predicate)
    {
        for (Object element : container)
            if (predicate.test(element))
                return element;
        return null;
    }
}
