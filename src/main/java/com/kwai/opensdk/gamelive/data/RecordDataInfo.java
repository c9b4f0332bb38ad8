/*
 * The capture method chosen for the current start; null until a start has chosen one.
 */
package com.kwai.opensdk.gamelive.data;

public class RecordDataInfo {
    private RecordMethod method;

    public RecordMethod getMethod() {
        return method;
    }

    public void setMethod(RecordMethod method) {
        this.method = method;
    }
}
