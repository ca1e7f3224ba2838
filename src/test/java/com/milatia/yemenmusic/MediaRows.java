/*
 * Gives tests a ContentResolver backed by MediaStoreProvider and a short way to put rows into it.
 */
package com.milatia.yemenmusic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.milatia.yemenmusic.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers the media-store stand-in and puts rows into it through ContentResolver.insert. */
public class MediaRows {
    /**
     * setupContentProvider makes a new provider instance, whose onCreate opens an empty in-memory
     * database, so each caller starts with no rows.
     */
    public static ContentResolver resolver() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** pairs: column, value, column, value, ... */
    public static void insert(ContentResolver resolver, Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs must have an even length. An odd count makes pairs[i + 1] throw.
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as text, so 5000 becomes "5000".
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        resolver.insert(uri, values);
    }
}
