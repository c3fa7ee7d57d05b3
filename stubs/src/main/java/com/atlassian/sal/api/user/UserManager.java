package com.atlassian.sal.api.user;

/**
 * Stand-in for the host's sign-in service: tells who made the current request.
 */
public interface UserManager {
    String getRemoteUsername();
}
