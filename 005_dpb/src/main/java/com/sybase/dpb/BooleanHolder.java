package com.sybase.dpb;

/**
 * In-out argument of a remote call holding a Boolean value.
 */
public class BooleanHolder extends Holder
{
    public BooleanHolder(Object value)
    {
        super(value);
    }
}
