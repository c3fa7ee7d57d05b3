/*
 * Builds one RegistryBean per registry, in iteration order, eagerly in the constructor. An empty
 * iterable gives an empty list, and the getter hands out the field's own list.
 */
package com.atlassian.instrumentation.expose.rest.resource;

import com.atlassian.instrumentation.InstrumentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON: {"registries":[...]}.
 */
public class RegistriesBean
{
    private final List<RegistryBean> registries = new ArrayList<>();

    public RegistriesBean(final Iterable<InstrumentRegistry> instrumentRegistries)
    {
        for (InstrumentRegistry instrumentRegistry : instrumentRegistries)
        {
            registries.add(new RegistryBean(instrumentRegistry));
        }
    }

    public List<RegistryBean> getRegistries()
    {
        return registries;
    }
}
