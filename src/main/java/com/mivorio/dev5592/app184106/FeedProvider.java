/*
 * Backs a content provider with one SQLite database holding channels and their items. Each
 * request's URI goes through the matcher and table() to pick a table name. Query, update and
 * delete pass the caller's selection straight to SQLite, while insert picks a conflict rule per
 * table. Every write notifies observers of its URI, and every query cursor registers for its URI,
 * so open cursors learn of later writes. The helper is made in onCreate, and the database opens on
 * first use.
 */
package com.mivorio.dev5592.app184106;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the channels and their items. Rows come back in _id order, so a position names the same
 * row in every query with the same selection.
 */
public class FeedProvider extends ContentProvider {
    private static final int CHANNELS = 1;
    private static final int CHANNEL = 2;
    private static final int ITEMS = 3;
    /**
     * Unknown URIs give NO_MATCH, which table() turns into an IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(FeedContract.AUTHORITY, "channels", CHANNELS);
        // The # wildcard matches digits only, so channels/12 is CHANNEL while channels/abc matches
        // nothing.
        MATCHER.addURI(FeedContract.AUTHORITY, "channels/#", CHANNEL);
        MATCHER.addURI(FeedContract.AUTHORITY, "items", ITEMS);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // onUpgrade is empty, so raising this version number leaves the existing tables as
            // they are.
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE link is what lets insert recognise a channel that is already stored.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
            // UNIQUE (channel_id, link) lets a new download of a feed replace an item instead of
            // adding a second row; rows without a link never conflict, since SQLite treats NULLs
            // as distinct.
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT, UNIQUE (channel_id, link))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper helper;

    /**
     * Both channel URIs map to the channels table; only query narrows channels/<id> to that id.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS:
            case CHANNEL:
                return "channels";
            case ITEMS:
                return "items";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == CHANNEL) {
            // For channels/<id> the caller's selection is replaced, e.g. channels/7 runs _id = ?
            // with the argument "7".
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // Defaulting to _id order keeps a position naming the same row across requeries with the
        // same selection.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder != null ? sortOrder : "_id");
        // The cursor watches the query URI, which insert, update and delete notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A channel whose link is stored already keeps its row; an item with a stored channel_id and
     * link replaces its row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        if (MATCHER.match(uri) == ITEMS) {
            // REPLACE deletes the row with the same channel_id and link and inserts a new one, so
            // the item gets a new _id under AUTOINCREMENT.
            id = db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // IGNORE returns -1 when the link is already stored, and then the existing row's _id
            // is looked up so the caller still gets that channel's URI.
            id = db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id == -1) {
                try (Cursor cursor = db.query("channels", new String[]{"_id"}, "link = ?", new String[]{values.getAsString("link")}, null, null, null)) {
                    // -1 remains only when no row has this link.
                    id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
                }
            }
        }
        // Observers are notified even when a channel insert was ignored; the returned URI ends in
        // the row's id, or -1.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
