/*
 * Kinds of the records CloudIdStore keeps about cloud-id requests.
 */
package com.kuaishou.dfp.cloudid.store;

public final class CloudIdCodes {
    /** A request whose reply could not be used; the record holds the reply or the error. */
    public static final int ERROR_REQUEST = 1;
    /** The stored cloud id was replaced; the record holds the request mode and the old id. */
    public static final int CLOUD_ID_UPDATED = 2;
    /** A result reported to the app; the record holds its code and message. */
    public static final int RESULT = 3;

    private CloudIdCodes() {
    }
}
