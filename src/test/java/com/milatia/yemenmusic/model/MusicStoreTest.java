/*
 * These tests check MusicStore against rows written into the in-memory media provider. They cover
 * which audio rows make the music list and how names, albums and folders are cleaned. They also
 * cover how playlists and members are read, and what comes back from an empty store or from no
 * provider. Each test takes a fresh resolver from MediaRows.resolver, so no rows carry over
 * between tests.
 */
package com.milatia.yemenmusic.model;

import static com.milatia.yemenmusic.MediaRows.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import com.milatia.yemenmusic.MediaRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {

    /**
     * album_id and duration are derived from the id: id 5 gives album_id 50 and duration 5000,
     * which the first test asserts.
     */
    private static void audio(ContentResolver resolver, long id, String name, String artist,
                              String album, String data, int isMusic) {
        insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", id,
                "_display_name", name, "title", name, "artist", artist, "album", album,
                "album_id", id * 10, "duration", id * 1000, "_data", data, "is_music", isMusic);
    }

    /**
     * Drains the iterator into a list, so that size and order can be asserted.
     */
    private static List<MediaMetadataCompat> list(Iterator<MediaMetadataCompat> it) {
        List<MediaMetadataCompat> list = new ArrayList<>();
        it.forEachRemaining(list::add);
        return list;
    }

    @Test
    public void musicListHoldsEachMusicRowWithCleanNames() {
        ContentResolver resolver = MediaRows.resolver();
        // is_music 0 means this row is expected to be left out of the music list, so only rows 5
        // and 6 count.
        audio(resolver, 4, "ring.ogg", "System", "Sounds", "/system/ring.ogg", 0);
        // The artist, album and path hold "/" and "|". The test expects these removed:
        // "Al/Hadi|Band" becomes "AlHadiBand", and the parent folder "Yemen|1" becomes "Yemen1".
        audio(resolver, 5, "Song.mp3", "Al/Hadi|Band", "Sanaa|Live", "/sdcard/Old/Yemen|1/Song.mp3", 1);
        audio(resolver, 6, "Other.mp3", "Layla", "Highlands", "/sdcard/Music/Other.mp3", 1);

        MusicStore store = new MusicStore(resolver);
        List<MediaMetadataCompat> music = list(store.iterator());

        assertEquals(2, music.size());
        MediaMetadataCompat m = music.get(0);
        assertEquals("5", m.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        // The expected source is the audio media content URI with the row id 5 appended.
        assertEquals("content://media/external/audio/media/5", m.getString("__YRMRNMUSSOURCE__"));
        assertEquals("Yemen1", m.getString("__SOURCEFOLDER__"));
        assertEquals("SanaaLive", m.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertEquals("AlHadiBand", m.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // The genre is expected to equal the cleaned album name.
        assertEquals("SanaaLive", m.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
        assertEquals(5000, m.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // The expected title drops ".mp3" from "Song.mp3".
        assertEquals("Song", m.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // Track numbers are expected to count from 1 in list order. The track total is expected to
        // be 2, counting only music rows, not all 3 audio rows.
        assertEquals(1, m.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        assertEquals(2, m.getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS));
        assertEquals(50, m.getLong("__AlbumIdSource__"));
        assertEquals("6", music.get(1).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals(2, music.get(1).getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        // A second load lists each row once.
        assertEquals(2, list(store.iterator()).size());
    }

    @Test
    public void playlistsGiveIdAndNameWithoutSeparators() {
        ContentResolver resolver = MediaRows.resolver();
        // The name "Evening/Songs|2" is expected to come back as "EveningSongs2", with track
        // number 1.
        insert(resolver, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", 3, "name", "Evening/Songs|2");

        List<MediaMetadataCompat> playlists = list(new MusicStore(resolver).PlayListiterator());

        assertEquals(1, playlists.size());
        assertEquals("3", playlists.get(0).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("EveningSongs2", playlists.get(0).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(1, playlists.get(0).getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
    }

    @Test
    public void playlistMembersComeInPlayOrder() {
        ContentResolver resolver = MediaRows.resolver();
        // Rows go into two playlists. Playlist 1 has audio 7 at order 2 and audio 9 at order 1, so
        // the expected members are "9" then "7", and audio 8 from playlist 2 is excluded.
        insert(resolver, MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "audio_id", 7, "play_order", 2);
        insert(resolver, MediaStore.Audio.Playlists.Members.getContentUri("external", 2), "audio_id", 8, "play_order", 0);
        insert(resolver, MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "audio_id", 9, "play_order", 1);

        assertEquals(Arrays.asList("9", "7"), new MusicStore(resolver).GetPlayListitMemberId(1));
    }

    @Test
    public void emptyMediaStoreGivesEmptyResults() {
        MusicStore store = new MusicStore(MediaRows.resolver());

        assertFalse(store.iterator().hasNext());
        assertFalse(store.PlayListiterator().hasNext());
        assertFalse(store.GetPlayListitMemberId(1).iterator().hasNext());
    }

    @Test
    public void noMediaProviderGivesNoPlaylistsAndNoMusic() {
        // Robolectric brings a media provider of its own: a null one stands for none at all.
        ShadowContentResolver.registerProviderInternal("media", null);
        // With null registered for "media", the resolver finds no provider. The test expects an
        // empty music iterator, but null for both playlists and members.
        MusicStore store = new MusicStore(RuntimeEnvironment.getApplication().getContentResolver());

        assertFalse(store.iterator().hasNext());
        assertNull(store.PlayListiterator());
        assertNull(store.GetPlayListitMemberId(1));
    }
}
