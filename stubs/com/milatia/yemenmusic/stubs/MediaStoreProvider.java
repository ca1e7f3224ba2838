package com.milatia.yemenmusic.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * STAND-IN for the device's media store (authority "media"), for the tests and the example only;
 * it is not part of the library. It keeps audio media, audio playlists, playlist members and video
 * media rows in an in-memory SQLite database, with the columns that MusicStore and VideoStore read.
 * The rows of Audio.Playlists.Members.getContentUri("external", id) belong to playlist id.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 0, PLAYLISTS = 1, MEMBERS = 2, VIDEO = 3;
    private static final String[] TABLES = {"audio", "playlists", "members", "video"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/video/media", VIDEO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT,"
                + " artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, _data TEXT,"
                + " is_music INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT,"
                + " duration INTEGER, mime_type TEXT, width INTEGER, height INTEGER)");
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        if (match == MEMBERS) {
            // MusicStore asks for a playlist's members with no selection of its own.
            selection = "playlist_id = ?";
            selectionArgs = new String[]{uri.getPathSegments().get(3)};
        }
        return db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match == MEMBERS) {
            values = new ContentValues(values);
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLES[match], null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
