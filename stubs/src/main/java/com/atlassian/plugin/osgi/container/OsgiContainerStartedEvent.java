package com.atlassian.plugin.osgi.container;

/**
 * Stand-in for the host's event, broadcast once its OSGi container has started.
 */
public class OsgiContainerStartedEvent {
    private final OsgiContainerManager osgiContainerManager;

    public OsgiContainerStartedEvent(OsgiContainerManager osgiContainerManager) {
        this.osgiContainerManager = osgiContainerManager;
    }

    public OsgiContainerManager getOsgiContainerManager() {
        return osgiContainerManager;
    }
}
