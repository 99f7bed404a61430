/*
 * Chooses the server base URL that the HTTP classes build their static URL constants from.
 */
package com.altelor.location.http;

/**
 * The one place that reads the server setting: the system property "xmcharge.server" (for example
 * "http://127.0.0.1:8088") replaces every fixed server address. Unset, the given address stays.
 */
public class ServerAddress {

    public static String of(String fixedBase) {
        // The property is read on each call, but callers store the result in static final fields.
        return System.getProperty("xmcharge.server", fixedBase);
    }
}
