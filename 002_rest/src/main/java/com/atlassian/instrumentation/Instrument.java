package com.atlassian.instrumentation;

/**
 * A named measurement held by an {@link InstrumentRegistry}.
 */
public interface Instrument
{
    String getName();

    long getValue();
}
