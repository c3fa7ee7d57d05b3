package com.atlassian.instrumentation;

import java.util.Collection;

/**
 * The host's service holding named instruments.
 */
public interface InstrumentRegistry
{
    /**
     * May be null, in which case the registry has no name.
     */
    RegistryConfiguration getRegistryConfiguration();

    /**
     * @return the instrument of that name, or null
     */
    Instrument getInstrument(String name);

    Collection<Instrument> getInstruments();
}
