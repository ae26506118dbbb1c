package com.sybase.dpb;

/**
 * In-out argument of a remote call: the value the server reads and may set, with the DPB data flags;
 * StringHolder, IntegerHolder, BooleanHolder and LongHolder name its type.
 */
public class Holder
{
    private Object value;
    private short dataFlags;

    public Holder(Object value)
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
