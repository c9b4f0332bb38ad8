/*
 * Generic access to the first table of a DatabaseHelper for one row model: query into objects,
 * insert (plain or replacing the row with the same logical key), update and delete by selection.
 */
package com.kwai.opensdk.gamelive.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.opensdk.gamelive.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonDaoImpl<T extends ContentValuesable> {
    private final DatabaseHelper mHelper;
    private final Context mContext;

    public CommonDaoImpl(DatabaseHelper helper, Context context) {
        mHelper = helper;
        mContext = context;
    }

    protected abstract T getDataObject(Cursor cursor);

    protected abstract T getDataObject(ContentValues cv);

    /** Columns that identify a row apart from its id; null when there are none. */
    protected abstract List<String> getLogicalPrimaryKeyColunmName();

    public DatabaseHelper getDatabaseHelper() {
        return mHelper;
    }

    public SQLiteDatabase getWritableDatabase() {
        return mHelper.getWritableDatabase(mContext);
    }

    private String table() {
        return mHelper.getFirstTableProperty().getTableName();
    }

    public List<T> queryList(String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(table(), mHelper.getFirstTableProperty().getColumnNames(),
                selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(getDataObject(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * With replace, a row whose logical key columns match is updated instead of a second row being
     * added, and an id clash overwrites the old row; without it a clash throws.
     */
    public long insert(T t, boolean replace) {
        ContentValues cv = t.toContentValues();
        if (!replace) {
            return getWritableDatabase().insertOrThrow(table(), null, cv);
        }
        List<String> keys = getLogicalPrimaryKeyColunmName();
        if (keys != null && !keys.isEmpty()) {
            StringBuilder selection = new StringBuilder();
            String[] args = new String[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                selection.append(i == 0 ? "" : " AND ").append(keys.get(i)).append("=?");
                args[i] = cv.getAsString(keys.get(i));
            }
            if (update(cv, selection.toString(), args) > 0) {
                return 0;
            }
        }
        return getWritableDatabase().insertWithOnConflict(table(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(T t) {
        ContentValues cv = t.toContentValues();
        return update(cv, "_id=?", new String[]{cv.getAsString("_id")});
    }

    public int update(ContentValues cv, String selection, String[] selectionArgs) {
        return getWritableDatabase().update(table(), cv, selection, selectionArgs);
    }

    public int delete(T t) {
        return delete("_id=?", new String[]{t.toContentValues().getAsString("_id")});
    }

    public int delete(String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(table(), selection, selectionArgs);
    }
}
