/*
 * A bridge call that failed with a result code for the page (e.g. 125007 for bad parameters).
 */
package com.kwai.yoda.bridge;

public class YodaException extends Exception {

    private final int mResult;

    public YodaException(int result, String message) {
        super(message);
        mResult = result;
    }

    public int getResult() {
        return mResult;
    }
}
