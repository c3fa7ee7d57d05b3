/*
 * Extends the plain instrument snapshot with an OpInstrument's two totals, read in the same
 * constructor after the superclass has copied the name and value. The resource test expects
 * getInstrument to return this subtype for an OpInstrument.
 */
package com.atlassian.instrumentation.expose.rest.resource;

import com.atlassian.instrumentation.operations.OpInstrument;

/**
 * Adds the operation data to the instrument's JSON: "invocationCount" and "millisecondsTaken".
 */
public class OpInstrumentBean extends InstrumentBean
{
    private final long invocationCount;
    private final long millisecondsTaken;

    public OpInstrumentBean(final OpInstrument opInstrument)
    {
        super(opInstrument);
        this.invocationCount = opInstrument.getInvocationCount();
        this.millisecondsTaken = opInstrument.getMillisecondsTaken();
    }

    public long getInvocationCount()
    {
        return invocationCount;
    }

    public long getMillisecondsTaken()
    {
        return millisecondsTaken;
    }
}
