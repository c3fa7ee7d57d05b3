/*
 * Takes a snapshot of a registry's name and all its instruments when the bean is constructed.
 */
package com.atlassian.instrumentation.expose.rest.resource;

import com.atlassian.instrumentation.Instrument;
import com.atlassian.instrumentation.InstrumentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON: {"name":..., "instruments":[...]}; the name is null for a registry without a configuration.
 */
public class RegistryBean
{
    private final String name;
    private final List<InstrumentBean> instruments = new ArrayList<>();

    public RegistryBean(final InstrumentRegistry instrumentRegistry)
    {
        // getRegistryConfiguration is called twice, the first time only to test for null; a
        // registry returning null therefore gets a null name instead of throwing a
        // NullPointerException.
        this.name = instrumentRegistry.getRegistryConfiguration() == null ? null : instrumentRegistry.getRegistryConfiguration().getRegistryName();
        for (Instrument instrument : instrumentRegistry.getInstruments())
        {
            // Always the plain bean, even for an OpInstrument, so this listing leaves out
            // invocationCount and millisecondsTaken.
            instruments.add(new InstrumentBean(instrument));
        }
    }

    public String getName()
    {
        return name;
    }

    public List<InstrumentBean> getInstruments()
    {
        return instruments;
    }
}
