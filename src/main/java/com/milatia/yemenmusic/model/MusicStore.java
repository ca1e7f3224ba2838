/*
 * Reads music rows from the device's external audio media store and turns them into
 * MediaMetadataCompat items for a MusicProviderSource consumer. iterator() clears mItems, calls
 * prepare() to refill it from a cursor, then maps each Item to metadata that carries its content
 * URI, folder name and album id under custom keys. PlayListiterator() and GetPlayListitMemberId()
 * query the playlist tables directly and never touch mItems. Item wraps one row, and its getters
 * strip '/' and '|' from text fields through GetValidString when they are read.
 */
package com.milatia.yemenmusic.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicStore implements MusicProviderSource {
    final String TAG = "Audiotriever";
    /**
     * Rows read by prepare(). Each call appends, so the list holds duplicates unless it is cleared
     * first, as iterator() does.
     */
    List<Item> mItems = new ArrayList<>();
    /**
     * Resolver that every query goes through. The constructor sets it once.
     */
    ContentResolver mContentResolver;

    public MusicStore(ContentResolver cr) {
        mContentResolver = cr;
    }

    /**
     * Appends one Item per matching row to mItems and closes the cursor. If the query returns null
     * or no rows, mItems is left as it was.
     */
    public void prepare() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only rows flagged as music pass this filter, so audio rows whose IS_MUSIC is 0 are left
        // out.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
        Cursor cur = mContentResolver.query(uri, null,
                selection, null, null);
        try {
            if (cur != null && cur.moveToFirst()) {
                // DISPLAY_NAME must exist, because getColumnIndexOrThrow throws
                // IllegalArgumentException otherwise. The other indexes come from getColumnIndex,
                // which gives -1 for a missing column.
                int nameColumn =
                        cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                int albumColumn = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int folderdataColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                do {
                    // The argument order must match the Item constructor: id, name, artist, title,
                    // album, duration, path, album id.
                    mItems.add(new Item(cur.getLong(idColumn), cur.getString(nameColumn)
                            , cur.getString(artistColumn), cur.getString(titleColumn),
                            cur.getString(albumColumn), cur.getLong(durationColumn),
                            cur.getString(folderdataColumn), cur.getLong(albumIdColumn)));
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    @Override
    public Iterator<MediaMetadataCompat> iterator() {
        // Every call empties mItems and queries the media store again through prepare() before
        // building the list, so a second call lists each row once.
        mItems.clear();
        prepare();
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        // Both counters come from this size. With three rows the items get track numbers 1, 2 and
        // 3, and each carries a track count of 3.
        long size = mItems.size();
        for (int j = 0; j < size; j++) {
            Item i = mItems.get(j);
            String id = String.valueOf(i.getId());
            // The title key takes the display name with ".mp3" removed, not the title column. The
            // album text is stored under both the album key and the genre key.
            MediaMetadataCompat mMediaMetadataCompat = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                            id)
                    .putString("__YRMRNMUSSOURCE__", i.getURI().toString())

                    .putString("__SOURCEFOLDER__", i.getFolderName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, i.getAlbum())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, i.getArtist())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, i.getDuration())
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, i.getAlbum())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, i.getName())
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, j + 1)
                    .putLong("__AlbumIdSource__", i.getAlbum_id())
                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, size)
                    .build();
            tracks.add(mMediaMetadataCompat);
        }
        return tracks.iterator();
    }

    @Override
    public Iterator<MediaMetadataCompat> PlayListiterator() {
        // Each playlist row becomes one metadata item whose media id is the playlist id and whose
        // track number is always 1.
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();

        // A null cursor makes the method return null, while a cursor with no rows yields an empty
        // iterator. The finally block closes the cursor on both non-null paths.
        Cursor cur = mContentResolver.query(uri, null,
                null, null, null);
        if (cur != null) {
            try {
                if (!cur.moveToFirst())
                    return tracks.iterator();

                int titlecolumn = cur.getColumnIndexOrThrow(MediaStore.Audio.PlaylistsColumns.NAME);
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Playlists._ID);
                do {
                    String id = String.valueOf(cur.getLong(idColumn));
                    // Slashes and pipes are removed from the playlist name. A null name throws
                    // NullPointerException inside GetValidString.
                    String title = GetValidString(cur.getString(titlecolumn));

                    MediaMetadataCompat mMediaMetadataCompat = new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
                            .build();
                    tracks.add(mMediaMetadataCompat);
                } while (cur.moveToNext());

                return tracks.iterator();
            } finally {
                cur.close();
            }
        }
        return null;
    }

    @Override
    public Iterable<String> GetPlayListitMemberId(long playlist) {
        // Members of one playlist are read in the provider's default member order, and each audio
        // id is returned as a decimal string.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
        String[] projection =
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID};
        ArrayList<String> tracksIds = new ArrayList<>();
        Cursor cur = mContentResolver.query(uri, projection,
                null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

        // The result is null when the query returns no cursor, an empty list when the playlist has
        // no members, and otherwise one id per member row.
        if (cur == null) {
            tracksIds = null;
        } else if (cur.moveToFirst()) {
            int idColumn;
            try {
                // AUDIO_ID is requested in the projection, but a cursor without that column falls
                // back to the _ID column. If _ID is missing too, that IllegalArgumentException
                // propagates to the caller.
                idColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException e) {
                idColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
            }
            do {
                tracksIds.add(String.valueOf(cur.getLong(idColumn)));
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return tracksIds;
    }

    /**
     * Removes every '/' and '|' from val, so "AC/DC|Live" becomes "ACDCLive". A null val throws
     * NullPointerException.
     */
    public static String GetValidString(String val) {
        return val.replaceAll("\\/", "")
                .replaceAll("\\|", "");
    }

    /**
     * Holds one media store row as read by prepare(). The getters clean text when they are called
     * and leave the stored fields exactly as the cursor gave them.
     */
    public static class Item {
        long id;
        String name, artist, title, album, path;
        long duration;
        long album_id;

        public Item(long id, String name, String artist,
                    String title, String album, long duration,
                    String path, long album_id) {
            this.id = id;
            this.name = name;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
            this.path = path;
            this.album_id = album_id;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            // Removes each literal ".mp3" from the display name, so "song.mp3" gives "song". Other
            // extensions are kept.
            return name.replace(".mp3", "");
        }

        public String getFolderName() {
            // The result is the name of the directory that holds the file at path:
            // "/sdcard/Music/a.mp3" gives "Music". The path needs a parent component, because
            // getParentFile() returns null otherwise.
            File f = new File(path);
            return GetValidString(f.getParentFile().getName());
        }

        public long getAlbum_id() {
            return album_id;
        }

        public String getArtist() {
            return GetValidString(artist);
        }

        public String getTitle() {
            return GetValidString(title);
        }

        public String getAlbum() {
            return GetValidString(album);
        }


        public long getDuration() {
            return duration;
        }

        public Uri getURI() {

            // Builds the item's content URI by appending the row id, so id 42 gives the external
            // audio URI followed by "/42".
            return ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id);
        }
    }

}
