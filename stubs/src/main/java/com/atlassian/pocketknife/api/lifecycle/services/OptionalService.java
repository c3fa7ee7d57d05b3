package com.atlassian.pocketknife.api.lifecycle.services;

/**
 * Stand-in for the host's optional service API: the services obtained at one moment, released on
 * close.
 */
public interface OptionalService<T> extends AutoCloseable {
    boolean isAvailable();

    /**
     * Empty, not null, when no service is available.
     */
    Iterable<T> getAll();

    @Override
    void close();
}
