package com.atlassian.instrumentation.analytics;

/**
 * Constant names must match ClientAnalyticsType, because the adapter converts between the two by name.
 */
public enum AnalyticsType {
    TIMER, COUNTER
}
