/*
 * Gives a registry the name that the REST JSON shows.
 */
package com.atlassian.instrumentation;

public interface RegistryConfiguration
{
    String getRegistryName();
}
