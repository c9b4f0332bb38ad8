/*
 * Describes one SQLite database (name, version, tables with their columns in order) and opens it
 * on first use; a version change drops and recreates the tables.
 */
package com.kwai.opensdk.gamelive.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper {

    public static class TableProperty {
        private final String mTableName;
        /** Column definitions in table order, e.g. "_id INTEGER PRIMARY KEY". */
        private final String[] mColumns;

        public TableProperty(String tableName, String... columns) {
            mTableName = tableName;
            mColumns = columns;
        }

        public String getTableName() {
            return mTableName;
        }

        /**
         * A column's name is its definition up to the first space, so "_id INTEGER PRIMARY KEY"
         * gives "_id"; the names keep table order for queries.
         */
        public String[] getColumnNames() {
            String[] names = new String[mColumns.length];
            for (int i = 0; i < mColumns.length; i++) {
                names[i] = mColumns[i].split(" ")[0];
            }
            return names;
        }

        /**
         * Joins all definitions, e.g. "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY, name
         * TEXT)".
         */
        String createSql() {
            return "CREATE TABLE IF NOT EXISTS " + mTableName + " (" + android.text.TextUtils.join(", ", mColumns) + ")";
        }
    }

    private final String mName;
    private final int mVersion;
    private final TableProperty[] mTables;
    private SQLiteOpenHelper mOpenHelper;

    protected DatabaseHelper(String name, int version, TableProperty... tables) {
        mName = name;
        mVersion = version;
        mTables = tables;
    }

    /**
     * Needs at least one table given to the constructor; with none this throws
     * ArrayIndexOutOfBoundsException.
     */
    public TableProperty getFirstTableProperty() {
        return mTables[0];
    }

    /**
     * Synchronized so that concurrent first calls build only one SQLiteOpenHelper; only the first
     * call's context is used, as its application context, and later contexts are ignored.
     */
    public synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (mOpenHelper == null) {
            mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), mName, null, mVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (TableProperty table : mTables) {
                        db.execSQL(table.createSql());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Any version change drops every table, losing their rows, and then recreates
                    // them empty through onCreate.
                    for (TableProperty table : mTables) {
                        db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
                    }
                    onCreate(db);
                }
            };
        }
        // The first open runs onCreate or onUpgrade as the stored version requires.
        return mOpenHelper.getWritableDatabase();
    }
}
