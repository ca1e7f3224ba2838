/*
 * These tests check VideoStore and VideoProvider against two video rows that setUp writes before
 * each test. They cover how row fields map onto metadata and how the catalog loads through a
 * callback. They also cover how browse children carry media ids and extras. The asynchronous load
 * is awaited by load, which polls the main looper.
 */
package com.milatia.yemenmusic.model.vedio;

import static com.milatia.yemenmusic.MediaRows.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.milatia.yemenmusic.MediaRows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {
    /**
     * This is the application's resolver, so a VideoProvider built from the application reaches
     * the same rows.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = MediaRows.resolver();
        // Row 7's title holds "/" to check that the separator is stripped. Row 8's title is plain,
        // so it can be looked up by its text.
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 7, "_display_name", "a.mp4",
                "title", "Wedding/Taiz", "duration", 600000, "mime_type", "video/mp4", "width", 1280, "height", 720);
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 8, "_display_name", "b.3gp",
                "title", "Concert", "duration", 90000, "mime_type", "video/3gpp", "width", 352, "height", 288);
    }

    /** Returns the success that the catalog called back with, or null when it never did. */
    private static Boolean load(VideoProvider provider) throws InterruptedException {
        // A Boolean array, unlike the boolean[] in the example, keeps null apart from false, so
        // "never called back" differs from "called back with false".
        Boolean[] ready = new Boolean[1];
        provider.retrieveMediaAsync(success -> ready[0] = success);
        // Waits up to 1000 rounds of 10 ms. Each round runs the callbacks posted to the main
        // looper.
        for (int i = 0; i < 1000 && ready[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ready[0];
    }

    @Test
    public void videoListHoldsEachVideoRowAndNoPlaylists() {
        VideoStore store = new VideoStore(resolver);
        Iterator<MediaMetadataCompat> videos = store.iterator();

        // The first video is expected to be row 7, the lower _id.
        MediaMetadataCompat v = videos.next();
        assertEquals("7", v.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("content://media/external/video/media/7", v.getString("__YRMRNMUSSOURCE__"));
        assertEquals(600000, v.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals("WeddingTaiz", v.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // Track numbers are expected to run from 1, with a total of 2 videos.
        assertEquals(1, v.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        assertEquals(2, v.getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS));
        assertEquals(1280, v.getLong("__VideoWidth__"));
        assertEquals(720, v.getLong("__VideoHeight__"));
        assertEquals("video/mp4", v.getString("__VideoType__"));
        assertEquals(2, videos.next().getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        assertFalse(videos.hasNext());
        // VideoStore is expected to give null, not an empty result, for playlists and members.
        assertNull(store.PlayListiterator());
        assertNull(store.GetPlayListitMemberId(1));
        // A second load lists each row once, and no load leaves its cursor open.
        assertEquals(2, store.iterator().next().getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS));
        // ShadowCloseGuard records resources that were never closed. Any such record whose stack
        // trace contains "VideoStore.prepare" fails the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open).contains("VideoStore.prepare"));
        }
    }

    @Test
    public void catalogLoadsInBackgroundAndServesEachVideo() throws InterruptedException {
        VideoProvider provider = new VideoProvider(RuntimeEnvironment.getApplication());
        // Before any load, the catalog is expected to be empty rather than null.
        assertFalse(provider.getAllMusics().iterator().hasNext());

        // The load must report TRUE. A null here means the callback never came within the polling
        // limit.
        assertEquals(Boolean.TRUE, load(provider));

        assertTrue(provider.isInitialized());
        int count = 0;
        for (MediaMetadataCompat ignored : provider.getAllMusics()) {
            count++;
        }
        assertEquals(2, count);
        // Id "8" is expected to give "Concert", and an id with no row gives null.
        assertEquals("Concert", provider.getMusic("8").getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertNull(provider.getMusic("9"));
        // Once loaded, a second call calls back at once, on the caller's thread.
        boolean[] again = new boolean[1];
        // There is no polling here, yet again[0] is asserted true right away, so once the catalog
        // is initialized the callback must run before retrieveMediaAsync returns.
        provider.retrieveMediaAsync(success -> again[0] = success);
        assertTrue(again[0]);
    }

    @Test
    public void videoListChildrenArePlayableItemsAndASingleItemHasNone() throws InterruptedException {
        VideoProvider provider = new VideoProvider(RuntimeEnvironment.getApplication());
        load(provider);

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The "_video_List__" category is expected to give one child per video.
        List<MediaBrowserCompat.MediaItem> children = provider.getChildren("_video_List__", resources);

        assertEquals(2, children.size());
        // The order of the children is not assumed, so the item for row 7 is chosen by its
        // "__VideoIdSource__" extra.
        MediaBrowserCompat.MediaItem item = children.get(0).getDescription().getExtras()
                .getString("__VideoIdSource__").equals("7") ? children.get(0) : children.get(1);
        // The id follows the createMediaID format: the categories "_video_List__" and
        // "__Vieo_List_Item__" joined by "/", then "|" and the music id 7.
        String mediaId = "_video_List__/__Vieo_List_Item__|7";
        assertEquals(mediaId, item.getMediaId());
        assertEquals("WeddingTaiz", item.getDescription().getTitle().toString());
        assertTrue(item.isPlayable());
        assertFalse(item.isBrowsable());
        Bundle extras = item.getDescription().getExtras();
        assertEquals(600000, extras.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals("content://media/external/video/media/7", extras.getString("__YRMRNMUSSOURCE__"));
        assertEquals("video/mp4", extras.getString("__VideoType__"));
        // The item's id holds "|", so isBrowseable would call it a leaf, and asking for its
        // children is expected to give an empty list.
        assertTrue(provider.getChildren(mediaId, resources).isEmpty());
    }
}
