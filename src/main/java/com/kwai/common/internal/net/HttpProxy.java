/*
 * HTTP calls the SDK's modules make through the host's network stack; each returns the response
 * body, or null when the request failed.
 */
package com.kwai.common.internal.net;

import java.util.Map;

public interface HttpProxy {

    String get(String url, Map<String, String> headers, Map<String, String> params);

    String postData(String url, Map<String, String> headers, String data, Map<String, String> params);

    String postFrom(String url, Map<String, String> headers, Map<String, String> params);

    String postFormJSON(String url, Map<String, String> headers, Map<String, String> params);

    void setOnceCookie(Map<String, String> cookies);
}
