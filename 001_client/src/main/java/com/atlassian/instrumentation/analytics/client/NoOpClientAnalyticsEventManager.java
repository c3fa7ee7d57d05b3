package com.atlassian.instrumentation.analytics.client;

/**
 * By default, we are a no-op.
 */
class NoOpClientAnalyticsEventManager implements ClientAnalyticsEventManager {
    /**
     * Default until a real service is tracked, and again after it is removed. Events are
     * discarded.
     */
    @Override
    public void recordEvent(ClientAnalyticsEvent clientAnalyticsEvent) {
        // no-op
    }
}
