/*
 * A bridge function the page can call as namespace.command; it answers the page through the
 * callback id, or throws a YodaException whose result code the bridge sends back.
 */
package com.kwai.yoda.function;

import com.kwai.yoda.bridge.YodaException;

import org.json.JSONException;

public interface IFunction {

    void handler(String nameSpace, String command, String params, String callbackId)
            throws YodaException, JSONException;

    void setInvokeStartTimestamp(long timestamp);
}
