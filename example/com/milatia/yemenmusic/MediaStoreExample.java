/*
 * Each input line becomes one ContentValues insert, and uriOf picks its URI from the line's first
 * field. The same resolver is then handed to MusicStore and VideoStore. VideoProvider instead
 * takes the application context and is loaded asynchronously, and the code waits for it by polling
 * the main looper. All metadata goes through text, which sorts the keys, so the printed order does
 * not depend on the order of the Bundle's keys.
 */
package com.milatia.yemenmusic;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.milatia.yemenmusic.model.MusicStore;
import com.milatia.yemenmusic.model.vedio.VideoProvider;
import com.milatia.yemenmusic.model.vedio.VideoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The library's example: puts the media-store rows of the file named by -Dexample.file into the
 * stand-in media store, then makes every call that the README lists and prints what it gives. A
 * row is a line of tab separated fields: the table (audio, playlist, member or video), then
 * column=value pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreExample {

    @Test
    public void run() throws Exception {
        // MediaRows.resolver registers the in-memory provider under authority "media", so every
        // insert below lands in its SQLite tables.
        ContentResolver resolver = MediaRows.resolver();
        Context context = RuntimeEnvironment.getApplication();
        // The whole file is read at once. If the example.file property is unset, getProperty gives
        // null and Paths.get throws a NullPointerException.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.file")))) {
            // Blank lines and lines starting with "#" are treated as comments and skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            ContentValues values = new ContentValues();
            // Field 0 names the table, so the columns start at index 1.
            for (int i = 1; i < fields.length; i++) {
                // The limit of 2 keeps any later '=' inside the value, so "title=a=b" gives column
                // "title" and value "a=b". A field with no '=' gives a one-element array, and
                // pair[1] then throws.
                String[] pair = fields[i].split("=", 2);
                values.put(pair[0], pair[1]);
            }
            // uriOf runs before insert and, for member rows, takes playlist_id out of this same
            // values object. The provider then puts playlist_id back from the URI path.
            resolver.insert(uriOf(fields[0], values), values);
        }

        MusicStore musicStore = new MusicStore(resolver);
        System.out.println("Music list:");
        print(musicStore.iterator());
        System.out.println("Playlists, with their member ids:");
        // Each playlist's media id is parsed as a long to ask for its members, so an id that is
        // not numeric throws NumberFormatException.
        for (Iterator<MediaMetadataCompat> it = musicStore.PlayListiterator(); it.hasNext(); ) {
            MediaMetadataCompat playlist = it.next();
            String id = playlist.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            System.out.println("  " + text(playlist) + "\n    members: "
                    + musicStore.GetPlayListitMemberId(Long.parseLong(id)));
        }

        VideoStore videoStore = new VideoStore(resolver);
        System.out.println("Video list:");
        print(videoStore.iterator());
        // Both results are printed through their toString. VideoProviderTest expects both to be
        // null here, so this line normally shows "null".
        System.out.println("  playlists: " + videoStore.PlayListiterator()
                + ", members: " + videoStore.GetPlayListitMemberId(1));

        VideoProvider provider = new VideoProvider(context);
        // A one-element array lets the lambda record the result, because a lambda can only capture
        // effectively final locals.
        boolean[] ready = new boolean[1];
        provider.retrieveMediaAsync(success -> ready[0] = success);
        // This loop waits at most 1000 rounds of 10 ms, about ten seconds. Each round runs the
        // tasks queued on the main looper, so a callback posted there can fire. ready stays false
        // on timeout and also when the load reports false.
        for (int i = 0; i < 1000 && !ready[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Video catalog: ready " + ready[0]
                + ", initialized " + provider.isInitialized());
        // Holds the id of the last video listed, so that getMusic is shown with an id that exists.
        // It stays null for an empty catalog, and then that lookup is skipped.
        String lastId = null;
        for (MediaMetadataCompat video : provider.getAllMusics()) {
            lastId = video.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            System.out.println("  " + text(video));
        }
        if (lastId != null) {
            System.out.println("  getMusic(" + lastId + "): " + text(provider.getMusic(lastId)));
        }
        // VideoProviderTest expects null for an id with no video, so this line prints "null".
        System.out.println("  getMusic(unknown): " + provider.getMusic("unknown"));

        System.out.println("getChildren(\"_video_List__\"):");
        for (MediaBrowserCompat.MediaItem item
                : provider.getChildren("_video_List__", context.getResources())) {
            StringBuilder extras = new StringBuilder();
            // Sorting the keys with a TreeSet prints the extras in a fixed order. This code
            // assumes every item has an extras Bundle.
            for (String key : new TreeSet<>(item.getDescription().getExtras().keySet())) {
                extras.append(' ').append(key).append('=').append(item.getDescription().getExtras().get(key));
            }
            System.out.println("  " + item.getMediaId() + " \"" + item.getDescription().getTitle()
                    + "\" playable " + item.isPlayable() + " extras:" + extras);
        }
    }

    /**
     * Maps a table name from the input file to its media-store content URI. Any other name throws.
     */
    private static Uri uriOf(String table, ContentValues values) {
        switch (table) {
            case "audio":
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case "playlist":
                return MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            case "member":
                long playlist = values.getAsLong(MediaStore.Audio.Playlists.Members.PLAYLIST_ID);
                values.remove(MediaStore.Audio.Playlists.Members.PLAYLIST_ID);
                return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
            case "video":
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            default:
                throw new IllegalArgumentException("Unknown table " + table);
        }
    }

    /**
     * Consumes the iterator, so it cannot be printed a second time.
     */
    private static void print(Iterator<MediaMetadataCompat> entries) {
        while (entries.hasNext()) {
            System.out.println("  " + text(entries.next()));
        }
    }

    /**
     * Builds "key=value; " for each key in sorted order. Values come from the backing Bundle, so
     * longs and strings print alike. Metadata with no keys gives an empty string.
     */
    private static String text(MediaMetadataCompat metadata) {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<>(metadata.keySet())) {
            sb.append(key).append('=').append(metadata.getBundle().get(key)).append("; ");
        }
        return sb.toString();
    }
}
