/*
 * Holds one analytics event in plain final fields that the constructor sets once and the getters
 * only read back. The host's AnalyticsEventManager receives it through recordEvent.
 */
package com.atlassian.instrumentation.analytics;

import java.util.Date;

public class AnalyticsEventImpl
{
    private final String username;
    private final Date created;
    private final String key;
    /**
     * This is a counter's amount or a timer's duration in milliseconds, as ExampleHost's Counter
     * and Timer add it up.
     */
    private final long value;
    private final AnalyticsType type;

    public AnalyticsEventImpl(String username, Date created, String key, long value, AnalyticsType type)
    {
        this.username = username;
        this.created = created;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getUsername()
    {
        return username;
    }

    public Date getCreated()
    {
        return created;
    }

    public String getKey()
    {
        return key;
    }

    public long getValue()
    {
        return value;
    }

    public AnalyticsType getType()
    {
        return type;
    }
}
