package com.atlassian.instrumentation.analytics.client;

import com.atlassian.plugin.event.PluginEventListener;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.plugin.osgi.container.OsgiContainerStartedEvent;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.springframework.beans.factory.DisposableBean;

/**
 * Looks up the AnalyticsEventManager service lazily through a {@link ServiceTracker}.
 *
 * If the OSGi container is not yet running, the tracker is opened on the container started event.
 * Until the service is available, events go to a no-op manager.
 */
public class ClientAnalyticsEventManagerDelegate implements ClientAnalyticsEventManager, DisposableBean {

    private static final String REAL_EVENT_MGR_CLASS = "com.atlassian.instrumentation.analytics.AnalyticsEventManager";
    /**
     * Volatile because tracker callbacks swap this field on OSGi threads while recordEvent reads
     * it.
     */
    private volatile ClientAnalyticsEventManager manager;
    private final PluginEventManager eventManager;
    private ServiceTracker serviceTracker;

    public ClientAnalyticsEventManagerDelegate(OsgiContainerManager containerManager, PluginEventManager pluginEventManager) {
        this.eventManager = pluginEventManager;
        this.manager = new NoOpClientAnalyticsEventManager();
        if (containerManager.isRunning()) {
            // Takes the context of the first bundle returned, so getBundles must not be empty.
            initServiceTracker(containerManager.getBundles()[0].getBundleContext());
        } else {
            // Defers tracking until onOsgiContainerStarted. The listener is unregistered in
            // destroy.
            eventManager.register(this);
        }
    }

    public ClientAnalyticsEventManagerDelegate(BundleContext bundleContext, PluginEventManager pluginEventManager) {
        this.eventManager = pluginEventManager;
        this.manager = new NoOpClientAnalyticsEventManager();
        initServiceTracker(bundleContext);
    }

    @PluginEventListener
    public void onOsgiContainerStarted(OsgiContainerStartedEvent startedEvent) {
        initServiceTracker(startedEvent.getOsgiContainerManager().getBundles()[0].getBundleContext());
    }

    private void initServiceTracker(BundleContext bundleContext) {
        // A repeated container started event closes the previous tracker before opening a new one.
        if (serviceTracker != null) {
            serviceTracker.close();
        }
        serviceTracker = new ServiceTracker(
                bundleContext,
                REAL_EVENT_MGR_CLASS,
                new ClientAnalyticsServiceTrackerCustomizer(bundleContext));
        serviceTracker.open();
        // Analytics is routed through this delegate only once tracking has started; until then it
        // keeps its own no-op.
        Analytics.setManager(this);
    }

    @Override
    public void recordEvent(ClientAnalyticsEvent event) {
        // Events go to the no-op until the tracked service has been added.
        manager.recordEvent(event);
    }

    @Override
    public void destroy() throws Exception {
        this.eventManager.unregister(this);
        // Null when the container never started, so no tracker was opened.
        if (serviceTracker != null) {
            serviceTracker.close();
        }
    }

    /**
     * This service tracker creates an adapter when the real event manager is added, and falls back to a
     * no-op manager when the service is removed
     */
    class ClientAnalyticsServiceTrackerCustomizer implements ServiceTrackerCustomizer {
        private final BundleContext bundleContext;

        ClientAnalyticsServiceTrackerCustomizer(BundleContext bundleContext) {
            this.bundleContext = bundleContext;
        }

        @Override
        public Object addingService(ServiceReference reference) {
            Object service = bundleContext.getService(reference);
            // Each added service replaces the current adapter, so the most recently added service
            // receives events.
            manager = new ClientAnalyticsEventManagerAdapter(service);
            return service;
        }

        /**
         * Nothing to do: the adapter holds the service object itself, not its properties.
         */
        @Override
        public void modifiedService(ServiceReference reference, Object service) {
        }

        @Override
        public void removedService(ServiceReference reference, Object service) {
            // Any removal falls back to the no-op, whichever reference was removed.
            manager = new NoOpClientAnalyticsEventManager();
            bundleContext.ungetService(reference);
        }
    }
}
