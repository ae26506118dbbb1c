package com.sybase.dpb;

/**
 * In-out argument of a remote call holding a Long value.
 */
public class LongHolder
{
    private Object value;
    private short dataFlags;

    public LongHolder(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public short getDataFlags()
    {
        return dataFlags;
    }

    public void setDataFlags(short dataFlags)
    {
        this.dataFlags = dataFlags;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
