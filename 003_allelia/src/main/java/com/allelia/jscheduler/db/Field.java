/*
 * Holds one typed value of a record, tagged with an int code and a BusinessObject type constant,
 * and gives it back through typed accessors or orders two fields by it. The type set at
 * construction decides how compareTo casts both values, so two compared fields must hold the same
 * class. A null value forces NULL_TYPE in the main constructor. The primitive overloads box their
 * argument first, so they never reach that case and keep the given type.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.PrimitiveList;

import java.util.Date;

public class Field {
    
    private int code;
    private int type;
    /**
     * Holds the boxed or object value whose class must match what type says; the typed accessors
     * below and compareTo rely on that match.
     */
    private Object value;
    
    public Field(int code, int type, Object value) {
        if (value == null) {
            // a missing value is always stored with the null type
            type = BusinessObject.NULL_TYPE;
        }
        this.code = code;
        this.type = type;
        this.value = value;
    }
    
    /**
     * Copies code and type and shares the same value object, so a mutable value such as a Date or
     * PrimitiveList is shared with the source field.
     */
    public Field(Field field) {
    	this.code = field.code;
    	this.type = field.type;
    	this.value = field.value;
    }

    public Field(int code, int type, int value) {
        this(code, type, new Integer(value));
    }
    
    public Field(int code, int type, char value) {
        this(code, type, new Character(value));
    }

    public Field(int code, int type, boolean value) {
        this(code, type, new Boolean(value));
    }

    public Field(int code, int type, long value) {
        this(code, type, new Long(value));
    }
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public Object getValue() {
        return value;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    
    /**
     * Each typed accessor casts value directly: a value of another class throws
     * ClassCastException, and the unboxing accessors throw NullPointerException on a null value.
     */
    public int intValue() {
        return ((Integer)this.value).intValue();
    }
    
    public boolean booleanValue() {
        return ((Boolean)this.value).booleanValue();
    }

    public long longValue() {
        return ((Long)this.value).longValue();
    }

    public String stringValue() {
        return (String) this.value;
    }
    
    public JID idValue() {
        return (JID) this.value;
    }
    
    public Date dateValue() {
        return (Date) this.value;
    }
    
    public char charValue() {
        return ((Character)this.value).charValue();
    }
    
    public PrimitiveList primitiveListValue() {
        return (PrimitiveList) this.value;
    }

    /**
     * Orders null values before non-null ones before looking at the type: null vs "a" gives -1,
     * "a" vs null gives 1, two nulls give 0.
     */
    public int compareTo(Field other) {
        if (value == null && other.value != null) {
            return -1;
        } else if (value != null && other.value == null) {
            return 1;
        } else if (value == null && other.value == null) {
            return 0;
        }
        
        // Only this field's type is consulted, and other.value is cast to the same class, so
        // fields of different types throw ClassCastException; for BOOLEAN_TYPE false sorts before
        // true.
        switch (type) {
        case BusinessObject.INTEGER_TYPE:
            return ((Integer) value).compareTo((Integer) other.value);
        case BusinessObject.LONG_TYPE:
        	return ((Long) value).compareTo((Long) other.value);
        case BusinessObject.STRING_TYPE:
            return ((String) value).compareTo((String) other.value);
        case BusinessObject.BOOLEAN_TYPE:
            return ((Boolean) value).compareTo((Boolean) other.value);
        case BusinessObject.NULL_TYPE:
            return 0;
        case BusinessObject.ID_TYPE:
            return ((JID) value).compareTo((JID) other.value);
        case BusinessObject.DATE_TYPE:
            return ((Date) value).compareTo((Date) other.value);
        case BusinessObject.CHAR_TYPE:
        	return ((Character) value).compareTo((Character) other.value);
        default:
            throw new IllegalArgumentException("unknown type");
        }
        
    }
        
}
