package com.atlassian.instrumentation.analytics;

/**
 * The host's analytics service, tracked by its class name and fed through the client adapter.
 */
public interface AnalyticsEventManager
{
    void recordEvent(AnalyticsEventImpl event);
}
