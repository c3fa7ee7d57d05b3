package com.atlassian.instrumentation.analytics.client;

public final class Analytics {

    /**
     * Starts as a no-op, so events recorded before setManager is called are silently dropped.
     */
    private static volatile ClientAnalyticsEventManager manager = new NoOpClientAnalyticsEventManager();

    /**
     * Record counter measurement
     * @param key
     */
    public static void count(String key, String username){
        manager.recordEvent(new ClientAnalyticsEvent.Builder(key, ClientAnalyticsType.COUNTER)
                .username(username)
                .build());
    }

    /**
     * Record counter measurement
     * @param key
     * @param value
     */
    public static void count(String key, String username, long value){
        manager.recordEvent(new ClientAnalyticsEvent.Builder(key, ClientAnalyticsType.COUNTER)
                .username(username)
                .value(value)
                .build());
    }

    /**
     * Record timing measurement
     * @param key
     * @param value
     */
    public static void time(String key, String username, long value){
        manager.recordEvent(new ClientAnalyticsEvent.Builder(key, ClientAnalyticsType.TIMER)
                .username(username)
                .value(value)
                .build());
    }

    /**
     * Time the execution of a runnable and record its timing measurement
     * @param key
     * @param timedCode
     */
    public static void time(String key, String username, Runnable timedCode){
        // Wall-clock milliseconds. If timedCode throws, the exception propagates and no event is
        // recorded.
        long startTime = System.currentTimeMillis();
        timedCode.run();
        long timing = System.currentTimeMillis() - startTime;

        manager.recordEvent(new ClientAnalyticsEvent.Builder(key, ClientAnalyticsType.TIMER)
                .username(username)
                .value(timing)
                .build());
    }



    /**
     * Replaces the manager for every caller of this class. The delegate installs itself here once
     * its service tracker is open.
     */
    public static void setManager(ClientAnalyticsEventManager manager) {
        Analytics.manager = manager;
    }
}
