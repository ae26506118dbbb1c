package com.sybase.dpb;

/**
 * In-out argument of a remote call holding a Boolean value.
 */
public class BooleanHolder
{
    private Object value;
    private short dataFlags;

    public BooleanHolder(Object value)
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
