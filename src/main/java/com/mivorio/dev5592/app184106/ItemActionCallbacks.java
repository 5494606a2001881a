package com.mivorio.dev5592.app184106;

import android.database.Cursor;

/**
 * What a list screen does with a row: the cursor is moved to the row at position.
 */
public final class ItemActionCallbacks {
    private ItemActionCallbacks() {
    }

    public interface OpenItemListener {
        void openItem(Cursor cursor, int position);
    }

    public interface ShareItemListener {
        void shareItem(Cursor cursor, int position);
    }
}
