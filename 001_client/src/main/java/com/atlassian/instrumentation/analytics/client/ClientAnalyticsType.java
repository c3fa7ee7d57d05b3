/*
 * The two measurement kinds: Analytics.count records COUNTER, Analytics.time records TIMER.
 */
package com.atlassian.instrumentation.analytics.client;

public enum ClientAnalyticsType {
    TIMER, COUNTER
}
