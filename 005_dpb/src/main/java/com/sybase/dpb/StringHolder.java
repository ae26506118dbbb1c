package com.sybase.dpb;

/**
 * In-out argument of a remote call holding a String value.
 */
public class StringHolder extends Holder
{
    public StringHolder(Object value)
    {
        super(value);
    }
}
