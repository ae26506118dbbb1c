package com.allelia.jscheduler.common.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Instance equality using the "==" operator is guaranteed to work for all
 * instances of this class because there is a single instance of this class in a
 * VM for each defined constant.
 */
public abstract class Enum implements Comparable, Serializable {
    
    /**
     * Typesafe constants whose ordinals are assigned from 0 in construction order, separately for
     * each concrete class.
     */
    private static final String ORDINAL_NOT_FOUND_MSG_FMT = "No {0} found with ordinal = {1}";
    private static final String NAME_NOT_FOUND_MSG_FMT = "No {0} found with name = {1}";
    
    // [key=Class, value=Map<Integer,Enum>]
    private static final Map enumMapByClass = new HashMap();
    
    private Integer ordinal;
    private final String name;
    
    protected Enum() {
        this(null);
    }
    
    protected Enum(final String name) {
        // cache assigns the ordinal, which must be set before the constant is used in any map or
        // comparison. cache only needs the class, not the name.
        cache(this);
        this.name = name;
    }
    
    /**
     * This Enum constant's ordinal.
     *
     * @return This Enum constant's ordinal.
     */
    public final int getOrdinal() {
        return ordinal;
    }
    
    /**
     * This Enum constant's ordinal.
     *
     * @return This Enum constant's ordinal, or <code>null</code>.
     */
    public final Integer getOrdinalObj() {
        return ordinal;
    }
    
    /**
     * This Enum constant's name.
     *
     * @return This Enum constant's name, or <code>null</code>.
     */
    public final String getName() {
        return name;
    }
    
    /**
     * Distinct hash code of each constant.
     *
     * @return Distinct hash code of each constant.
     */
    public final int hashCode() {
        // Ordinals are unique only within one class, so constants of different classes can share a
        // hash. This is consistent with identity equality.
        return ordinal.intValue();
    }
    
    /**
     * Instance equality using the "==" operator is guaranteed to work for all
     * two instances.
     *
     * @param o the object to compare with
     * @return Instance equality using the "==" operator is guaranteed to work
     *         for all two instances.
     */
    public final boolean equals(final Object o) {
        return this == o;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
        return name;
    }
    
    /**
     * {@inheritDoc}
     */
    public int compareTo(final Object o) {
        // Only constants of the same class compare. A null argument throws NullPointerException.
        if (!getClass().equals(o.getClass())) {
            throw new IllegalArgumentException();
        }
        // Ordinals are small and non-negative, so the subtraction cannot overflow.
        return getOrdinal() - ((Enum)o).getOrdinal();
    }
    
    /**
     * Read-only collection of Enum instances assigned to the specified class in
     * order of instantiation.
     *
     * @param c
     *            An Enum sub-class.
     *
     * @return Read-only collection of Enum instances assigned to the specified
     *         class in order of instantiation.
     */
    public static Collection values(final Class c) {
        // Insertion order is kept by LinkedHashMap, so values come out in ordinal order.
        return Collections.unmodifiableCollection(getEnumMap(c).values());
    }
    
    /**
     * The Enum instance of the specified ordinal.
     *
     * @param c
     *            The Enum class to lookup.
     * @param ordinal
     *            The ordinal of an Enum instance.
     *
     * @return The Enum instance of the specified ordinal.
     */
    public static Enum valueOf(final Class c, final int ordinal) {
        final Integer key = ordinal;
        final Enum enum_ = (Enum)getEnumMap(c).get(key);
        if (enum_ == null) {
            throw new IllegalArgumentException(ObjectUtil.format(Enum.ORDINAL_NOT_FOUND_MSG_FMT, c.getName(), key));
        }
        return enum_;
    }
    
    /**
     * The Enum instance with the specified name.
     *
     * @param c
     *            The Enum class to lookup.
     * @param name
     *            The name of an Enum instance.
     *
     * @return The Enum instance with the specified name.
     */
    public static Enum valueOf(final Class c, final String name) {
        for (final Iterator i = getEnumMap(c).values().iterator(); i.hasNext();) {
            final Enum enum_ = (Enum)i.next();
            // Exact, case-sensitive name comparison that returns the first match in ordinal order.
            if (enum_.getName() == null ? name == null : enum_.getName().equals(name)) {
                return enum_;
            }
        }
        throw new IllegalArgumentException(ObjectUtil.format(Enum.NAME_NOT_FOUND_MSG_FMT, c.getName(), name));
    }
    
    /**
     * Facilitates serialization and instance equality for enums.
     *
     * @return The real Enum instance, used to process the de-serialized object
     *         resulting from an ObjectInputStream.
     *
     * @exception ObjectStreamException
     *                If a serialization-related failure occurs.
     */
    // The caller MUST have used valueOf earlier to retrieve the value so that
    // the enum map is installed
    private Object readResolve() throws ObjectStreamException {
        // Maps the deserialized copy back to the live constant by ordinal, which relies on the
        // same construction order in this VM.
        return valueOf(getClass(), getOrdinal());
    }
    
    private static synchronized void cache(final Enum enum_) {
        // associate each enum instance with its class and ordinal
        Map enumMap;
        synchronized (Enum.enumMapByClass) {
            enumMap = (Map)Enum.enumMapByClass.get(enum_.getClass());
            if (enumMap == null) {
                // The key is the runtime class. A constant declared with its own class body gets a
                // separate map and its ordinal starts again at 0.
                Enum.enumMapByClass.put(enum_.getClass(), enumMap = new LinkedHashMap());
            }
        }
        // The ordinal is the count of constants already cached for this class. For example, the
        // first is 0 and the third is 2.
        enum_.ordinal = new Integer(enumMap.size());
        enumMap.put(enum_.ordinal, enum_);
    }
    
    private static Map getEnumMap(final Class c) {
        if (!Enum.class.isAssignableFrom(c)) {
            throw new IllegalArgumentException(ObjectUtil.format("Class \"{0}\" is not a {1}", c.getName(), Enum.class
                    .getName()));
        }
        final Map enumMap;
        synchronized (Enum.enumMapByClass) {
            enumMap = (Map)Enum.enumMapByClass.get(c);
        }
        if (enumMap == null) {
            // impacted Class may still be loading
            // this is a no-op if it is already loaded
            try {
                // Loading the class runs its static initializers, which create and cache the
                // constants. The result is still null for a class that defines none.
                Class.forName(c.getName());
            }
            catch (final ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            final Map loaded;
            synchronized (Enum.enumMapByClass) {
                loaded = (Map)Enum.enumMapByClass.get(c);
            }
            return loaded == null ? Collections.EMPTY_MAP : loaded;
        }
        else {
            return enumMap;
        }
    }
}
