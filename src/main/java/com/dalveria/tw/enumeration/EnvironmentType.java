package com.dalveria.tw.enumeration;

/**
 * The server the app talks to. The base URL is the setting "dalveria.server" (a system property,
 * a URL ending in "/"), read on each call; without it the server on this machine is used.
 */
public enum EnvironmentType {
    PRODUCTION("pk_test_dalveria_placeholder");

    private static final String SERVER_SETTING = "dalveria.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

    private final String stripeApiPublicKey;

    EnvironmentType(String stripeApiPublicKey) {
        this.stripeApiPublicKey = stripeApiPublicKey;
    }

    private static String getServer() {
        return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
    }

    public String getAppConfigUrl() {
        return getServer() + "app_config";
    }

    public String getNewApiUrl() {
        return getServer();
    }

    public String getPublicIpUrl() {
        return getServer() + "ip?format=json";
    }

    public String getStripeApiPublicKey() {
        return stripeApiPublicKey;
    }
}
