/*
 * Stand-in for Fast Android Networking's ANError (AAR only): a failed request, with its detail
 * ("connectionError" for transport failures, "responseFromServerError" for an HTTP error status).
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String mErrorDetail;

    public ANError(String errorDetail, String message, Throwable cause) {
        super(message, cause);
        mErrorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return mErrorDetail;
    }
}
