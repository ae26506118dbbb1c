package com.sybase.dpb;

/**
 * In-out argument of a remote call holding an Integer value.
 */
public class IntegerHolder extends Holder
{
    public IntegerHolder(Object value)
    {
        super(value);
    }
}
