/*
 * Exercises InstrumentsResource against a real Felix framework, with InstrumentRegistry services
 * registered under their interface name. It covers the three lookups (all registries, one registry
 * by name, one instrument), the local-only access check and the 404 answers. Registries are built
 * over a fixed array of instruments, and a mocked request supplies the remote address and headers.
 * Refusals are expected as WebApplicationException, and assertStatus compares the status carried
 * in its response.
 */
package com.atlassian.instrumentation.expose.rest.resource;

import com.atlassian.instrumentation.Instrument;
import com.atlassian.instrumentation.InstrumentRegistry;
import com.atlassian.instrumentation.RegistryConfiguration;
import com.atlassian.instrumentation.operations.OpInstrument;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class InstrumentsResourceTest
{
    /**
     * A plain instrument with value 3, expected back as a base InstrumentBean.
     */
    private final Instrument plain = new Instrument()
    {
        public String getName()
        {
            return "plain";
        }

        public long getValue()
        {
            return 3;
        }
    };
    /**
     * An operation instrument with value 40, two invocations and 40 ms in all, expected back as an
     * OpInstrumentBean carrying the extra fields.
     */
    private final OpInstrument op = new OpInstrument()
    {
        public String getName()
        {
            return "op";
        }

        public long getValue()
        {
            return 40;
        }

        public long getInvocationCount()
        {
            return 2;
        }

        public long getMillisecondsTaken()
        {
            return 40;
        }
    };
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private Framework framework;
    private InstrumentsResource resource;

    @Before
    public void startFramework() throws Exception
    {
        framework = new FrameworkFactory().newFramework(Collections.singletonMap(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
        framework.start();
        resource = new InstrumentsResource(framework.getBundleContext());
        // The default caller is loopback; tests that need a refusal override this stubbing.
        when(request.getRemoteAddr()).thenReturn("127.0.0.1");
    }

    @After
    public void stopFramework() throws Exception
    {
        framework.stop();
        framework.waitForStop(10000);
    }

    private void registerRegistry(final RegistryConfiguration configuration, final Instrument... instruments)
    {
        InstrumentRegistry registry = new InstrumentRegistry()
        {
            public RegistryConfiguration getRegistryConfiguration()
            {
                return configuration;
            }

            // Linear search by name that returns null when the name is absent, which the resource
            // is expected to turn into a 404.
            public Instrument getInstrument(String name)
            {
                for (Instrument instrument : instruments)
                {
                    if (instrument.getName().equals(name))
                    {
                        return instrument;
                    }
                }
                return null;
            }

            public Collection<Instrument> getInstruments()
            {
                return Arrays.asList(instruments);
            }
        };
        // Registered with null properties, so the resource is expected to find registries by the
        // interface name alone.
        framework.getBundleContext().registerService(InstrumentRegistry.class.getName(), registry, null);
    }

    private static void assertStatus(int status, Runnable call)
    {
        try
        {
            call.run();
            // Reaching here means nothing was thrown. The AssertionError from fail is not a
            // WebApplicationException, so the catch below does not swallow it.
            fail("expected status " + status);
        }
        catch (WebApplicationException e)
        {
            assertEquals(status, e.getResponse().getStatus());
        }
    }

    @Test
    public void servesRegistriesRegistryAndInstruments()
    {
        // The lambda serves as the RegistryConfiguration, its one method giving the name "r".
        registerRegistry(() -> "r", plain, op);

        RegistriesBean registries = resource.getInstrumentRegistries(request);
        assertEquals(1, registries.getRegistries().size());
        assertEquals("r", registries.getRegistries().get(0).getName());
        RegistryBean registry = resource.getRegistry("r", request);
        assertEquals("r", registry.getName());
        // Instrument order follows the registry's array: plain first, then op.
        assertEquals("plain", registry.getInstruments().get(0).getName());
        assertEquals(40, registry.getInstruments().get(1).getValue());
        InstrumentBean plainBean = resource.getInstrument("r", "plain", request);
        assertEquals(InstrumentBean.class, plainBean.getClass());
        assertEquals(3, plainBean.getValue());
        // The single-instrument lookup keeps the subtype, unlike the registry listing, which holds
        // only base beans.
        OpInstrumentBean opBean = (OpInstrumentBean) resource.getInstrument("r", "op", request);
        assertEquals("op", opBean.getName());
        assertEquals(2, opBean.getInvocationCount());
        assertEquals(40, opBean.getMillisecondsTaken());
    }

    @Test
    public void refusesRemoteAndForwardedRequests()
    {
        registerRegistry(() -> "r", plain);

        // A non-loopback peer address, so every endpoint must answer 403.
        when(request.getRemoteAddr()).thenReturn("192.0.2.1");
        assertStatus(403, () -> resource.getInstrumentRegistries(request));
        assertStatus(403, () -> resource.getRegistry("r", request));
        assertStatus(403, () -> resource.getInstrument("r", "plain", request));
        when(request.getRemoteAddr()).thenReturn("127.0.0.1");
        // A loopback peer that sends an X-Forwarded-For header naming loopback is still expected
        // to get 403.
        when(request.getHeader("X-Forwarded-For")).thenReturn("127.0.0.1");
        assertStatus(403, () -> resource.getInstrumentRegistries(request));
    }

    @Test
    public void answersNotFoundForWhatIsMissing()
    {
        // With no registry service at all, even the listing answers 404 rather than returning an
        // empty list.
        assertStatus(404, () -> resource.getInstrumentRegistries(request));
        assertStatus(404, () -> resource.getRegistry("r", request));
        assertStatus(404, () -> resource.getInstrument("r", "plain", request));

        // A registry without a configuration is skipped rather than dereferenced.
        registerRegistry(null, plain);
        // A registry without a configuration cannot match the name "r", so both lookups fail.
        assertStatus(404, () -> resource.getRegistry("r", request));
        assertStatus(404, () -> resource.getInstrument("r", "plain", request));

        // Now both an unnamed and a named registry are registered, and lookups of an unknown
        // registry or instrument must still give 404.
        registerRegistry(() -> "r", plain);
        assertStatus(404, () -> resource.getRegistry("other", request));
        assertStatus(404, () -> resource.getInstrument("r", "missing", request));
    }
}
