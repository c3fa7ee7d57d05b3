/*
 * Holds one immutable measurement produced by ClientAnalyticsEvent.Builder, with value equality
 * and hashing over every field, including the sampling rate that only this class exposes through a
 * getter.
 */
package com.atlassian.instrumentation.analytics.client;

import java.util.Date;

class ClientAnalyticsEventImpl implements ClientAnalyticsEvent
{
    private final String username;
    private final Date created;
    private final String key;
    private final long value;
    private final double samplingRate;
    private final ClientAnalyticsType type;

    /**
     * Fixes the sampling rate at 1.0, the same default the builder uses.
     */
    ClientAnalyticsEventImpl(String username, Date created, String key, long value, ClientAnalyticsType type)
    {
        this(username, created, key, value, 1.0, type);
    }

    ClientAnalyticsEventImpl(String username, Date created, String key, long value, double samplingRate, ClientAnalyticsType type) {
        this.username = username;
        this.created = created;
        this.key = key;
        this.value = value;
        this.samplingRate = samplingRate;
        this.type = type;
    }

    @Override
    public String getUsername()
    {
        return username;
    }

    @Override
    public Date getCreated()
    {
        return created;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public long getValue() {
        return value;
    }

    @Override
    public ClientAnalyticsType getType() {
        return type;
    }

    public double getSamplingRate() {
        return samplingRate;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {	return true; }
        if (o == null || getClass() != o.getClass())
        {	return false; }

        final ClientAnalyticsEventImpl that = (ClientAnalyticsEventImpl) o;

        // Double.compare, unlike ==, tells 0.0 from -0.0 and treats NaN as equal to NaN.
        if (Double.compare(that.samplingRate, samplingRate) != 0)
        {   return false; }
        if (value != that.value)
        {   return false; }
        // Assumes created and key are non-null; only username is compared in a null-tolerant way.
        if (!created.equals(that.created))
        {   return false; }
        if (!key.equals(that.key))
        {   return false; }
        if (type != that.type)
        {   return false; }
        if (username != null ? !username.equals(that.username) : that.username != null)
        {   return false; }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = username != null ? username.hashCode() : 0;
        result = 31 * result + created.hashCode();
        result = 31 * result + key.hashCode();
        // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves, as Long.hashCode
        // does.
        result = 31 * result + (int) (value ^ (value >>> 32));
        // Both +0.0 and -0.0 pass the == test against +0.0 and hash to 0, so equal objects still
        // share a hash even though equals keeps the two zeros apart.
        temp = samplingRate != +0.0d ? Double.doubleToLongBits(samplingRate) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + type.hashCode();
        return result;
    }
}
