/*
 * Told the result of a share: code 0 for success, otherwise the failure code and message.
 */
package com.kwai.common.share;

public interface AllInShareListener {

    void onResult(int code, String msg);
}
