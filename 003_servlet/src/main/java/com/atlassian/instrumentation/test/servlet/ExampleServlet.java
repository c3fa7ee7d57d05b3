/*
 * Answers each GET with a fixed greeting after a random pause, reporting a call count and the
 * elapsed time to analytics, both tagged with the remote user's name.
 */
package com.atlassian.instrumentation.test.servlet;

import com.atlassian.instrumentation.analytics.client.Analytics;
import com.atlassian.sal.api.user.UserManager;

import java.io.IOException;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExampleServlet extends HttpServlet {
    private final UserManager userManager;

    public ExampleServlet(UserManager userManager) {
        this.userManager = userManager;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String username = userManager.getRemoteUsername();
        // Counted before any work, so the count is recorded even when the request later fails.
        Analytics.count("atlassian.instrumentation.sample.servlet.get", username);
        long timerStart = System.currentTimeMillis();
        try {
            // Pauses between 0 and 99 milliseconds.
            Thread.sleep(new Random().nextInt(100));
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the timing metric is skipped for interrupted requests.
            throw new RuntimeException(e);
        }
        res.getWriter().write("Hello world");
        res.getWriter().close();
        // The elapsed time covers the pause and the write, e.g. a 40 ms pause gives at least 40.
        Analytics.time("atlassian.instrumentation.sample.servlet.time", username, System.currentTimeMillis() - timerStart);
    }
}
