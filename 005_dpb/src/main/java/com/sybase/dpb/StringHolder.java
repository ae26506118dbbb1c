package com.sybase.dpb;

/**
 * In-out argument of a remote call holding a String value.
 */
public class StringHolder
{
    private Object value;
    private short dataFlags;

    public StringHolder(Object value)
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
