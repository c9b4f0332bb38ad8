/*
 * The log database: one table of log rows whose columns follow LogRecord's order (_id,
 * log_content, first_fail_timestamp, failed_count).
 */
package com.kwai.opensdk.gamelive.log.storage;

import com.kwai.opensdk.gamelive.dao.db.DatabaseHelper;

public class LogRecordDatabaseHelper extends DatabaseHelper {
    public static final String DATABASE_NAME = "gamelive_log.db";

    public LogRecordDatabaseHelper() {
        super(DATABASE_NAME, 1, new TableProperty("log_record",
                "_id INTEGER PRIMARY KEY", "log_content BLOB", "first_fail_timestamp INTEGER", "failed_count INTEGER"));
    }
}
