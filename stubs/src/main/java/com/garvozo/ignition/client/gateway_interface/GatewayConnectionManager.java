// Stand-in for the host platform's gateway connection of the designer (see README, stubs/).
package com.garvozo.ignition.client.gateway_interface;

/**
 * Knows the address of the gateway the designer works with; the designer launcher sets it.
 */
public final class GatewayConnectionManager {

    private static final GatewayConnectionManager INSTANCE = new GatewayConnectionManager();

    private volatile String gatewayWebURL = "http://localhost:8088";

    private GatewayConnectionManager() {
    }

    public static GatewayConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The gateway's web address without a trailing slash, e.g. "http://localhost:8088".
     */
    public String getGatewayWebURL() {
        return gatewayWebURL;
    }

    /**
     * Sets the gateway's web address; trailing slashes are dropped.
     */
    public void setGatewayWebURL(String url) {
        String address = url.trim();
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        gatewayWebURL = address;
    }
}
