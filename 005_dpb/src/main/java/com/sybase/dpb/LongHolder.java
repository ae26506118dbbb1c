package com.sybase.dpb;

/**
 * In-out argument of a remote call holding a Long value.
 */
public class LongHolder extends Holder
{
    public LongHolder(Object value)
    {
        super(value);
    }
}
