package com.atlassian.instrumentation.operations;

import com.atlassian.instrumentation.Instrument;

/**
 * An instrument of an operation: how often it ran and how long it took in all.
 */
public interface OpInstrument extends Instrument
{
    long getInvocationCount();

    long getMillisecondsTaken();
}
