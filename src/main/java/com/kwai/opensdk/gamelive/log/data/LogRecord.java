/*
 * Holds one stored log row: its id, the serialized log bytes, the time of the first failed send
 * and the number of failed sends. A row is built from a query cursor, from ContentValues or by
 * hand. toContentValues writes it back, leaving out any field still equal to the value it is
 * tested against. updateByContentValues copies over only the keys that are present.
 */
package com.kwai.opensdk.gamelive.log.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.kwai.opensdk.gamelive.dao.ContentValuesable;

public class LogRecord implements ContentValuesable {
    public LogRecord() {

    }

    public LogRecord(android.content.ContentValues contentValues) {
        if (contentValues != null) {
            updateByContentValues(contentValues);
        }
    }

    /**
     * Reads by column position, so the query must return _id, log_content, first_fail_timestamp
     * and failed_count in exactly this order.
     */
    public LogRecord(Cursor cursor) {
        if (cursor != null) {
            id = cursor.getLong(0);
            logContent = cursor.getBlob(1);
            firstFailTimestamp = cursor.getLong(2);
            failedCount = cursor.getInt(3);
        }
    }

    public LogRecord(Long id) {
        this.id = id;
    }

    public LogRecord(Long id, byte[] logContent, Long retryTimestamp,
                     Integer retriedCount) {
        this.id = id;
        this.logContent = logContent;
        this.firstFailTimestamp = retryTimestamp;
        this.failedCount = retriedCount;
    }

    /**
     * toContentValues tests id against this same default, so a record whose id was never set
     * produces values with no _id column.
     */
    private long id = -2147389650L;
    private byte[] logContent = INVALID_BYTES;
    /**
     * Both defaults are 0, which differs from the value toContentValues tests these fields
     * against, so at their default these two columns are still written.
     */
    private long firstFailTimestamp = 0L;
    private int failedCount = 0;

    public Long getId() {
        return id;
    }

    /**
     * The boxed argument is unboxed into a primitive field, so passing null throws
     * NullPointerException; the other boxed setters and the four-argument constructor behave the
     * same way.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getLogContent() {
        return logContent;
    }

    public void setLogContent(byte[] logContent) {
        this.logContent = logContent;
    }

    public Long getFirstFailTimestamp() {
        return firstFailTimestamp;
    }

    public void setFirstFailTimestamp(Long firstFailTimestamp) {
        this.firstFailTimestamp = firstFailTimestamp;
    }

    public Integer getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(Integer failedCount) {
        this.failedCount = failedCount;
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues(4);
        if (id != -2147389650L) {
            cv.put("_id", id);
        }
        // This is a reference comparison: only the exact INVALID_BYTES array is skipped, and an
        // equal copy of it would still be written.
        if (logContent != INVALID_BYTES) {
            cv.put("log_content", logContent);
        }
        if (firstFailTimestamp != -2147389650L) {
            cv.put("first_fail_timestamp", firstFailTimestamp);
        }
        if (failedCount != -2147389650) {
            cv.put("failed_count", failedCount);
        }
        return cv;
    }

    @Override
    public void updateByContentValues(ContentValues contentValues) {
        if (contentValues == null) {
            return;
        }

        if (contentValues.containsKey("_id")) {
            id = contentValues.getAsLong("_id");
        }
        if (contentValues.containsKey("log_content")) {
            logContent = contentValues.getAsByteArray("log_content");
        }
        if (contentValues.containsKey("first_fail_timestamp")) {
            firstFailTimestamp = contentValues.getAsLong("first_fail_timestamp");
        }
        if (contentValues.containsKey("failed_count")) {
            failedCount = contentValues.getAsInteger("failed_count");
        }
    }
}
