package com.atlassian.plugin.osgi.container;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the host's OSGi container manager, over a real OSGi framework.
 */
public class OsgiContainerManager {
    private final Framework framework;

    public OsgiContainerManager(Framework framework) {
        this.framework = framework;
    }

    public boolean isRunning() {
        return framework.getState() == Bundle.ACTIVE;
    }

    /**
     * The framework's bundles, the system bundle first.
     */
    public Bundle[] getBundles() {
        return framework.getBundleContext().getBundles();
    }
}
