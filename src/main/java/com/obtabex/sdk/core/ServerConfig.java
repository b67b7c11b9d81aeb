package com.obtabex.sdk.core;

public final class ServerConfig {

    /**
     * @return the Obtabex service's base URL, ending in '/', from the system property obtabex.server
     */
    public static String getBaseUrl() {
        String url = System.getProperty("obtabex.server", "http://localhost:8080/");
        return url.endsWith("/") ? url : url + "/";
    }
}
