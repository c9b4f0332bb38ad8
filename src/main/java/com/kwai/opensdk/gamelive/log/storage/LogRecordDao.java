/*
 * Adapts the generic CommonDaoImpl to LogRecord rows. It builds LogRecord objects from cursors and
 * ContentValues, and narrows delete and update to the single row whose _id matches the record. One
 * lazily created instance is shared, bound to the GameLive application context.
 */
package com.kwai.opensdk.gamelive.log.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.dao.CommonDaoImpl;
import com.kwai.opensdk.gamelive.dao.db.DatabaseHelper;
import com.kwai.opensdk.gamelive.log.data.LogRecord;

import java.util.List;

public class LogRecordDao extends CommonDaoImpl<LogRecord> {

    private static LogRecordDao sInstance;

    private static final String CRITERIA_UNIQUE = "_id";

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LogRecordDao getInstance() {
        if (sInstance == null) {
            sInstance = new LogRecordDao(new LogRecordDatabaseHelper(), GameLive.getInstance().getContext());
        }
        return sInstance;
    }

    private LogRecordDao(DatabaseHelper helper, Context context) {
        super(helper, context);
    }

    @Override
    protected LogRecord getDataObject(Cursor cursor) {
        return new LogRecord(cursor);
    }

    @Override
    protected LogRecord getDataObject(ContentValues cv) {
        return new LogRecord(cv);
    }

    @Override
    protected List<String> getLogicalPrimaryKeyColunmName() {
        return null;
    }

    @Override
    public int delete(LogRecord logRecord) {
        int result = 0;
        if (logRecord != null) {
            StringBuilder selection = new StringBuilder(20);
            selection.append(CRITERIA_UNIQUE).append("=?");
            // Only the id is used. A null record deletes nothing and returns 0.
            result = delete(selection.toString(), new String[]{String.valueOf(logRecord.getId())});
        }
        return result;
    }

    @Override
    public int update(LogRecord logRecord) {
        int result = 0;
        if (logRecord != null) {
            StringBuilder selection = new StringBuilder(20);
            selection.append(CRITERIA_UNIQUE).append("=?");
            // The values come from toContentValues, so a column whose field still holds its skip
            // value is left unchanged. The row is matched by its _id passed as text.
            result = update(logRecord.toContentValues(), selection.toString(), new String[]{String.valueOf(logRecord.getId())});
        }
        return result;
    }
}
