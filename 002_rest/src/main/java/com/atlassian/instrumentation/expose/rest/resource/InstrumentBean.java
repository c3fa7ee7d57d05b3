/*
 * Copies one Instrument into two final fields for serialisation. The constructor dereferences its
 * argument, so a null instrument fails there with a NullPointerException rather than at output
 * time.
 */
package com.atlassian.instrumentation.expose.rest.resource;

import com.atlassian.instrumentation.Instrument;

/**
 * JSON: {"name":..., "value":...}, read when the bean is made.
 */
public class InstrumentBean
{
    private final String name;
    private final long value;

    public InstrumentBean(final Instrument instrument)
    {
        this.name = instrument.getName();
        this.value = instrument.getValue();
    }

    public String getName()
    {
        return name;
    }

    public long getValue()
    {
        return value;
    }
}
