/*
 * Defines the read-only view of one analytics measurement and a fluent builder; only key and type
 * are required, the builder fills defaults for the rest and produces the package-private immutable
 * implementation.
 */
package com.atlassian.instrumentation.analytics.client;

import java.util.Date;

public interface ClientAnalyticsEvent
{
    String getUsername();

    Date getCreated();

    String getKey();

    long getValue();

    ClientAnalyticsType getType();

    public static class Builder {
        private final String key;
        private final ClientAnalyticsType type;
        private String username;
        /**
         * Stamped when the builder is constructed, not when build() runs.
         */
        private Date created = new Date();
        /**
         * Defaults to 1, so a counter built without value() counts one occurrence.
         */
        private long value = 1;
        /**
         * Reaches the implementation, but the interface has no getter for it.
         */
        private float samplingRate = 1.0f;

        public Builder(String key, ClientAnalyticsType type) {
            this.key = key;
            this.type = type;
        }

        public Builder created(Date created) {
            this.created = created;
            return this;
        }

        public Builder value(long value){
            this.value = value;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder sampling(float samplingRate) {
            this.samplingRate = samplingRate;
            return this;
        }

        public ClientAnalyticsEvent build() {
            return new ClientAnalyticsEventImpl(username, created, key, value, samplingRate, type);
        }

    }
}
