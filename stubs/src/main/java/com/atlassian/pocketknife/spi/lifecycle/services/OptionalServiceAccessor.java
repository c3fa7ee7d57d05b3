/*
 * Looks up every service registered under one class name at call time and keeps those the bundle
 * context returns as non-null. Closing the result ungets each reference that was found.
 */
package com.atlassian.pocketknife.spi.lifecycle.services;

import com.atlassian.pocketknife.api.lifecycle.services.OptionalService;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the host's optional service accessor: obtains the services registered under a
 * class name at that moment, and ungets them when the obtained OptionalService is closed.
 */
public class OptionalServiceAccessor<T> {
    private final BundleContext bundleContext;
    private final String className;

    public OptionalServiceAccessor(BundleContext bundleContext, String className) {
        this.bundleContext = bundleContext;
        this.className = className;
    }

    @SuppressWarnings("unchecked")
    public OptionalService<T> obtain() {
        ServiceReference<?>[] references;
        try {
            references = bundleContext.getServiceReferences(className, null);
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        ServiceReference<?>[] obtained = references == null ? new ServiceReference<?>[0] : references;
        List<T> services = new ArrayList<>();
        for (ServiceReference<?> reference : obtained) {
            Object service = bundleContext.getService(reference);
            if (service != null) {
                services.add((T) service);
            }
        }
        return new OptionalService<T>() {
            @Override
            public boolean isAvailable() {
                return !services.isEmpty();
            }

            @Override
            public Iterable<T> getAll() {
                return services;
            }

            @Override
            public void close() {
                for (ServiceReference<?> reference : obtained) {
                    bundleContext.ungetService(reference);
                }
            }
        };
    }
}
