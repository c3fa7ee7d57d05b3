/*
 * Bridges client events to an AnalyticsEventManager: the service is cast once at construction, and
 * each event's type is mapped by enum name before its fields are copied into an
 * AnalyticsEventImpl.
 */
package com.atlassian.instrumentation.analytics.client;

import com.atlassian.instrumentation.analytics.AnalyticsEventImpl;
import com.atlassian.instrumentation.analytics.AnalyticsEventManager;
import com.atlassian.instrumentation.analytics.AnalyticsType;

public class ClientAnalyticsEventManagerAdapter implements ClientAnalyticsEventManager {

    private final AnalyticsEventManager instance;

    public ClientAnalyticsEventManagerAdapter(Object service) {
        this.instance = (AnalyticsEventManager) service;
    }

    @Override
    public void recordEvent(ClientAnalyticsEvent event) {
        // valueOf throws IllegalArgumentException unless AnalyticsType has a constant with the
        // same name.
        AnalyticsType delegatedType = AnalyticsType.valueOf(event.getType().name());

        instance.recordEvent(new AnalyticsEventImpl(event.getUsername(),
                event.getCreated(), event.getKey(), event.getValue(), delegatedType));
    }
}
