package com.sybase.dpb;

import java.util.function.Predicate;

/**
 * Picks the reply that answers the request with the given sequence number.
 */
public class CompareSeqNumber implements Predicate<Object>
{
    private final int seqNumber;

    public CompareSeqNumber(int seqNumber)
    {
        this.seqNumber = seqNumber;
    }

    public boolean test(Object reply)
    {
        return reply instanceof JDPB_Reply && ((JDPB_Reply) reply).getSeqNumber() == seqNumber;
    }
}
