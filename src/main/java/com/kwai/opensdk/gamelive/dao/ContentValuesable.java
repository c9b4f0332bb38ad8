/*
 * A row model that converts itself to ContentValues and back. INVALID_BYTES marks a byte column
 * that was never set, so it is left out when writing.
 */
package com.kwai.opensdk.gamelive.dao;

import android.content.ContentValues;

public interface ContentValuesable {
    byte[] INVALID_BYTES = new byte[0];

    ContentValues toContentValues();

    void updateByContentValues(ContentValues contentValues);
}
