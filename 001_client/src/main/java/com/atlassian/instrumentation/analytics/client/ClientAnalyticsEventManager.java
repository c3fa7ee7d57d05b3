/*
 * Sink for built events; implementations forward, delegate or drop them.
 */
package com.atlassian.instrumentation.analytics.client;

public interface ClientAnalyticsEventManager
{
    void recordEvent(ClientAnalyticsEvent clientAnalyticsEvent);
}
