/*
 * The host app's common parameters that Azeroth hands to the middleware SDKs: debug switch,
 * product name (sent as kpn), the device's last location, the host that API requests go to, and
 * the signed-in account (user id and token, null when nobody is signed in) that web pages get as
 * cookies.
 */
package com.kwai.middleware.azeroth.configs;

public interface InitCommonParams {

    boolean isDebugMode();

    String getProductName();

    double getLongitude();

    double getLatitude();

    /** Host of the middleware API (no scheme); the requester picks http or https. */
    String getApiHost();

    String getUserId();

    String getToken();
}
