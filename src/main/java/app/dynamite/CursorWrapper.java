package app.dynamite;

import android.database.Cursor;

import core.Settings;

/**
 * Holds a cursor in a public field, which callers set and read directly.
 */
public final class CursorWrapper {

    public Cursor cursor;

    public CursorWrapper() {
    }

    // The argument is accepted but not kept.
    public CursorWrapper(Settings fetcher) {
    }
}
