/*
 * Wires up a runnable demo. main reads the port and user name from system properties and blocks on
 * Jetty, while start builds everything in a fixed order. The delegate is created before the
 * framework starts, and the container-started event is broadcast right after the start, the
 * lifecycle the client tests check. A single HostService object, registered under two interface
 * names, both receives analytics events and serves them back as instruments to
 * InstrumentsResource, with Counter and Timer keeping the per-key totals.
 */
package example;

import com.atlassian.instrumentation.Instrument;
import com.atlassian.instrumentation.InstrumentRegistry;
import com.atlassian.instrumentation.RegistryConfiguration;
import com.atlassian.instrumentation.analytics.AnalyticsEventImpl;
import com.atlassian.instrumentation.analytics.AnalyticsEventManager;
import com.atlassian.instrumentation.analytics.AnalyticsType;
import com.atlassian.instrumentation.analytics.client.ClientAnalyticsEventManagerDelegate;
import com.atlassian.instrumentation.expose.rest.resource.InstrumentsResource;
import com.atlassian.instrumentation.operations.OpInstrument;
import com.atlassian.instrumentation.test.servlet.ExampleServlet;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.plugin.osgi.container.OsgiContainerStartedEvent;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.felix.framework.FrameworkFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the plugin-hosting server, doing its part and no more: starts an OSGi framework, creates the
 * analytics delegate as the server creates its beans, registers one host service that turns analytics events into
 * instruments, and serves the sample servlet and the REST resource with Jetty.
 * Settings: -Dport (default 8080) and -Duser, the name the sign-in stand-in answers (default admin).
 */
public class ExampleHost {
    public static void main(String[] args) throws Exception {
        // Integer.getInteger gives 8080 when -Dport is absent or not a number.
        int port = Integer.getInteger("port", 8080);
        Server server = start(port, System.getProperty("user", "admin"));
        System.out.println("Serving http://localhost:" + port + "/plugins/servlet/example and /rest/instruments");
        // Blocks the main thread until Jetty stops, which keeps the process alive.
        server.join();
    }

    static Server start(int port, String username) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Collections.singletonMap(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
        OsgiContainerManager containerManager = new OsgiContainerManager(framework);
        PluginEventManager pluginEventManager = new PluginEventManager();
        // Created before framework.start(), so its tracking waits for the started event broadcast
        // just after.
        ClientAnalyticsEventManagerDelegate delegate = new ClientAnalyticsEventManagerDelegate(containerManager, pluginEventManager);
        framework.start();
        // The client tests show that without this broadcast, events from a delegate built this way
        // would not reach the service.
        pluginEventManager.broadcast(new OsgiContainerStartedEvent(containerManager));
        // On JVM exit destroy stops the delegate's tracking; any exception is printed rather than
        // propagated from the hook thread.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                delegate.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));

        BundleContext bundleContext = framework.getBundleContext();
        // One object serves both names, so each recorded event becomes an instrument that the REST
        // resource can read back. The example test shows that registering after the started event
        // still lets events arrive.
        bundleContext.registerService(new String[] {AnalyticsEventManager.class.getName(), InstrumentRegistry.class.getName()},
                new HostService(), null);

        ServletContextHandler context = new ServletContextHandler();
        // The lambda answers the configured user name for every request.
        context.addServlet(new ServletHolder(new ExampleServlet(() -> username)), "/plugins/servlet/example");
        context.addServlet(new ServletHolder(new ServletContainer(
                new ResourceConfig().register(new InstrumentsResource(bundleContext)))), "/rest/*");
        // Port 0 makes Jetty pick a free port, which the example test relies on.
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * The host's analytics service and its instrument registry named "example": each event updates the instrument
     * named by its key, and is printed.
     */
    static class HostService implements AnalyticsEventManager, InstrumentRegistry, RegistryConfiguration {
        /**
         * Keyed by event key; the first event for a key decides whether it becomes a Timer or a
         * Counter.
         */
        private final Map<String, Counter> instruments = new ConcurrentHashMap<>();

        @Override
        public synchronized void recordEvent(AnalyticsEventImpl event) {
            instruments.computeIfAbsent(event.getKey(),
                    key -> event.getType() == AnalyticsType.TIMER ? new Timer(key) : new Counter(key)).add(event.getValue());
            System.out.println(event.getType() + " " + event.getKey() + " user=" + event.getUsername() + " value=" + event.getValue());
        }

        @Override
        public RegistryConfiguration getRegistryConfiguration() {
            // The service is its own configuration, so this registry's name is always "example".
            return this;
        }

        @Override
        public String getRegistryName() {
            return "example";
        }

        @Override
        public Instrument getInstrument(String name) {
            // Gives null for an unknown name, which the REST test expects to become a 404.
            return instruments.get(name);
        }

        @Override
        public Collection<Instrument> getInstruments() {
            // A copy, so callers iterate a fixed snapshot while events keep adding keys.
            return new ArrayList<>(instruments.values());
        }
    }

    /**
     * A COUNTER's instrument: the sum of its values.
     */
    static class Counter implements Instrument {
        private final String name;
        /**
         * Volatile so REST threads read the latest total; in the code shown, writes happen only
         * under recordEvent's lock.
         */
        private volatile long value;

        Counter(String name) {
            this.name = name;
        }

        void add(long value) {
            this.value += value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getValue() {
            return value;
        }
    }

    /**
     * A TIMER's instrument: one invocation per event, its value the milliseconds taken in all.
     */
    static class Timer extends Counter implements OpInstrument {
        private volatile long invocationCount;

        Timer(String name) {
            super(name);
        }

        @Override
        void add(long value) {
            super.add(value);
            // Counts one invocation per event, whatever its value.
            invocationCount++;
        }

        @Override
        public long getInvocationCount() {
            return invocationCount;
        }

        @Override
        public long getMillisecondsTaken() {
            // Returns the same number as getValue, so a Timer's value and millisecondsTaken always
            // match.
            return getValue();
        }
    }
}
