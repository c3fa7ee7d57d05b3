/*
 * Serves read-only JSON views of the instrument registries published as OSGi services, at three
 * levels: all registries, one registry by its configured name, and one instrument inside a named
 * registry. Every endpoint first applies the local-request check from LocalRequestPredicate and
 * answers 403 otherwise. Each call then obtains the registry services afresh through the shared
 * accessor and releases them when the try block ends. Failures are thrown as
 * WebApplicationException responses carrying no-store, no-cache headers.
 */
package com.atlassian.instrumentation.expose.rest.resource;

import com.atlassian.instrumentation.Instrument;
import com.atlassian.instrumentation.InstrumentRegistry;
import com.atlassian.instrumentation.operations.OpInstrument;
import com.atlassian.pocketknife.api.lifecycle.services.OptionalService;
import com.atlassian.pocketknife.spi.lifecycle.services.OptionalServiceAccessor;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.osgi.framework.BundleContext;

import static com.atlassian.instrumentation.expose.rest.requests.LocalRequestPredicate.isLocalRequest;
import static com.atlassian.instrumentation.utils.dbc.Assertions.notNull;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * An exposure resource for JSON access to instrument registries.
 */
@Path ("instruments")
@Produces (APPLICATION_JSON)
public class InstrumentsResource
{
    // Built once per resource instance and shared by every endpoint; each request calls obtain()
    // on it for its own handle.
    private final OptionalServiceAccessor<InstrumentRegistry> instrumentRegistryServiceAccessor;

    public InstrumentsResource(final BundleContext bundleContext)
    {
        // Services are looked up by the InstrumentRegistry interface name, and a null bundle
        // context is rejected here by notNull.
        this.instrumentRegistryServiceAccessor = new OptionalServiceAccessor<>(notNull("bundleContext", bundleContext), InstrumentRegistry.class.getName());
    }

    @GET
    public RegistriesBean getInstrumentRegistries(final @Context HttpServletRequest httpServletRequest)
    {

        // A request carrying an X-Forwarded-For header, or arriving from a non-loopback address,
        // is refused before any service lookup.
        if (!isLocalRequest(httpServletRequest)) {
            throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).cacheControl(never()).build());
        }

        // Try-with-resources closes the obtained service handle once the bean is built or the
        // exception is thrown.
        try (OptionalService<InstrumentRegistry> instrumentRegistryOptional = instrumentRegistryServiceAccessor.obtain())
        {
            if (instrumentRegistryOptional.isAvailable())
            {
                return new RegistriesBean(instrumentRegistryOptional.getAll());
            }
            else
            {
                // No registry service is currently published, so the collection itself is reported
                // as not found.
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).cacheControl(never()).build());
            }
        }
    }

    @GET
    @Path ("{registryName}")
    public RegistryBean getRegistry(@PathParam ("registryName") final String registryName, @Context HttpServletRequest httpServletRequest)
    {
        if (!isLocalRequest(httpServletRequest)) {
            throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).cacheControl(never()).build());
        }

        try (OptionalService<InstrumentRegistry> instrumentRegistryOptional = instrumentRegistryServiceAccessor.obtain())
        {
            if (instrumentRegistryOptional.isAvailable())
            {
                // Registries are scanned in the order getAll() yields them, and the first whose
                // configured name equals the path segment wins; registries without a configuration
                // can never match.
                for (InstrumentRegistry instrumentRegistry : instrumentRegistryOptional.getAll())
                {
                    if (instrumentRegistry.getRegistryConfiguration() != null)
                    {
                        String instRegistryName = instrumentRegistry.getRegistryConfiguration().getRegistryName();
                        if (registryName.equals(instRegistryName))
                        {
                            return new RegistryBean(instrumentRegistry);
                        }
                    }
                }
            }
            // Reached both when no service is available and when no registry name matched, so the
            // two cases give the same 404.
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).cacheControl(never()).build());
        }
    }

    @GET
    @Path ("{registryName}/{instrumentName}")
    public InstrumentBean getInstrument(@PathParam ("registryName") final String registryName, @PathParam ("instrumentName") final String instrumentName, @Context HttpServletRequest httpServletRequest)
    {
        if (!isLocalRequest(httpServletRequest)) {
            throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).cacheControl(never()).build());
        }

        try (OptionalService<InstrumentRegistry> instrumentRegistryOptional = instrumentRegistryServiceAccessor.obtain())
        {
            for (InstrumentRegistry instrumentRegistry : instrumentRegistryOptional.getAll())
            {
                if (instrumentRegistry.getRegistryConfiguration() != null)
                {
                    String instRegistryName = instrumentRegistry.getRegistryConfiguration().getRegistryName();
                    if (registryName.equals(instRegistryName))
                    {
                        // Once the registry name matches, a missing instrument ends the search
                        // with 404 rather than trying later registries with the same name.
                        Instrument instrument = instrumentRegistry.getInstrument(instrumentName);
                        if (instrument == null)
                        {
                            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).cacheControl(never()).build());
                        }
                        // Operation instruments get the OpInstrumentBean view; every other
                        // instrument gets the plain InstrumentBean view.
                        if (instrument instanceof OpInstrument)
                        {
                            return new OpInstrumentBean((OpInstrument) instrument);
                        }
                        else
                        {
                            return new InstrumentBean(instrument);
                        }
                    }
                }
            }

            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).cacheControl(never()).build());
        }
    }

    // Builds a fresh CacheControl on each call, marking the error response no-store and no-cache
    // so caches do not keep a 403 or 404.
    private CacheControl never()
    {
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoStore(true);
        cacheControl.setNoCache(true);
        return cacheControl;
    }
}
