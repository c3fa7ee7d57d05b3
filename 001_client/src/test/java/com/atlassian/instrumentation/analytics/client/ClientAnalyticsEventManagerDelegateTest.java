/*
 * Checks, against a real Felix OSGi framework, that measurements made through the client Analytics
 * API reach an AnalyticsEventManager service only while one is registered and only while the
 * delegate is tracking. Each test builds a fresh framework and a recording service that turns each
 * event into one string in the received list, which the assertions compare. The container-manager
 * constructor is used to check the lifecycle: if the framework is started before the delegate is
 * built, events flow at once. Otherwise they wait for OsgiContainerStartedEvent, and destroy stops
 * them for good.
 */
package com.atlassian.instrumentation.analytics.client;

import com.atlassian.instrumentation.analytics.AnalyticsEventManager;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.plugin.osgi.container.OsgiContainerStartedEvent;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClientAnalyticsEventManagerDelegateTest {
    private final List<String> received = new ArrayList<>();
    /**
     * Renders each event as "TYPE key user value" so assertions compare plain strings; for
     * example, a counter of key a by alice with value 1 gives "COUNTER a alice 1".
     */
    private final AnalyticsEventManager service = event -> received.add(
            event.getType() + " " + event.getKey() + " " + event.getUsername() + " " + event.getValue());
    private final PluginEventManager pluginEventManager = new PluginEventManager();
    private Framework framework;

    @Before
    public void createFramework() throws Exception {
        // A new temporary storage directory for each test keeps one framework's bundle cache from
        // carrying over into the next.
        framework = new FrameworkFactory().newFramework(Collections.singletonMap(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
    }

    @After
    public void stopFramework() throws Exception {
        framework.stop();
        // The bounded wait of ten seconds keeps a stuck shutdown from hanging the whole run.
        framework.waitForStop(10000);
    }

    private ServiceRegistration<?> registerService() {
        // Registered under the interface's class name, the name the delegate is expected to look
        // the service up by.
        return framework.getBundleContext().registerService(AnalyticsEventManager.class.getName(), service, null);
    }

    private static void record(ClientAnalyticsEventManager manager, String key) {
        manager.recordEvent(new ClientAnalyticsEvent.Builder(key, ClientAnalyticsType.COUNTER).username("u").build());
    }

    @Test
    public void eachMeasurementReachesTheService() throws Exception {
        framework.start();
        registerService();
        // The framework is already started here, so events are expected to flow without any
        // OsgiContainerStartedEvent being broadcast.
        new ClientAnalyticsEventManagerDelegate(new OsgiContainerManager(framework), pluginEventManager);

        Analytics.count("a", "alice");
        Analytics.count("b", "bob", 5);
        Analytics.time("c", "carol", 7);
        Analytics.time("d", "dave", () -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        // A count without an amount is expected to record 1, while the explicit time records 7
        // exactly as given.
        assertEquals(Arrays.asList("COUNTER a alice 1", "COUNTER b bob 5", "TIMER c carol 7"), received.subList(0, 3));
        assertEquals(4, received.size());
        assertTrue(received.get(3), received.get(3).startsWith("TIMER d dave "));
        // substring(13) skips "TIMER d dave ", which is 13 characters, to leave the measured time;
        // that time must cover the 20 ms sleep.
        assertTrue(received.get(3), Long.parseLong(received.get(3).substring(13)) >= 20);
    }

    @Test
    public void eventsReachTheServiceOnlyWhileItIsRegistered() throws Exception {
        framework.start();
        // Built from the bundle context, this constructor is expected to track the service without
        // waiting for any container event.
        ClientAnalyticsEventManagerDelegate delegate = new ClientAnalyticsEventManagerDelegate(framework.getBundleContext(), pluginEventManager);

        record(delegate, "before");
        ServiceRegistration<?> registration = registerService();
        record(delegate, "during");
        registration.unregister();
        record(delegate, "after");

        // Only the event recorded during registration arrives; "before" and "after" are dropped
        // silently rather than queued or thrown.
        assertEquals(Arrays.asList("COUNTER during u 1"), received);
    }

    @Test
    public void trackingStartsWithTheContainerAndStopsOnDestroy() throws Exception {
        OsgiContainerManager containerManager = new OsgiContainerManager(framework);
        // Created before framework.start(), so tracking should begin only once the started event
        // is broadcast.
        ClientAnalyticsEventManagerDelegate delegate = new ClientAnalyticsEventManagerDelegate(containerManager, pluginEventManager);
        framework.start();
        registerService();

        record(delegate, "not started");
        pluginEventManager.broadcast(new OsgiContainerStartedEvent(containerManager));
        record(delegate, "started");
        delegate.destroy();
        record(delegate, "destroyed");
        // A second started event after destroy must not bring tracking back.
        pluginEventManager.broadcast(new OsgiContainerStartedEvent(containerManager));
        record(delegate, "started after destroy");

        assertEquals(Arrays.asList("COUNTER started u 1"), received);
    }
}
