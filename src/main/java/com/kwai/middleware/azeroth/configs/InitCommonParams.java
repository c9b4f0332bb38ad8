/*
 * The host app's common parameters that Azeroth hands to the middleware SDKs: debug switch,
 * product name (sent as kpn), the device's last location and the host that API requests go to.
 */
package com.kwai.middleware.azeroth.configs;

public interface InitCommonParams {

    boolean isDebugMode();

    String getProductName();

    double getLongitude();

    double getLatitude();

    /** Host of the middleware API (no scheme); the requester picks http or https. */
    String getApiHost();
}
