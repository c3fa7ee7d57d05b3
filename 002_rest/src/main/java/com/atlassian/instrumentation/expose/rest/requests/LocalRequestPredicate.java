package com.atlassian.instrumentation.expose.rest.requests;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

/**
 * A class that determines if a request is local or not.  That is if cannot have the "X-Forwarded-For" header set
 * and it needs to ultimately come from a loopback address
 */
public class LocalRequestPredicate implements Predicate<HttpServletRequest>
{
    public static final String FORWARDED_HEADER = "X-Forwarded-For";

    /**
     * @param httpServletRequest the HTTP request to test
     *
     * @return true if the request is local to the host rules
     */
    public static boolean isLocalRequest(HttpServletRequest httpServletRequest)
    {
        return new LocalRequestPredicate().test(httpServletRequest);
    }

    @Override
    public boolean test(HttpServletRequest request)
    {
        // Any X-Forwarded-For header, even an empty one, rejects the request, because a proxy on
        // this host would make the remote address look like loopback.
        if (request.getHeader(FORWARDED_HEADER) != null)
        {
            return false;
        }
        try
        {
            InetAddress inetAddress = InetAddress.getByName(request.getRemoteAddr());
            return inetAddress.isLoopbackAddress();
        }
        catch (UnknownHostException e)
        {
            return false;
        }
    }
}
