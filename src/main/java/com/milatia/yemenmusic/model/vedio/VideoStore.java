/*
 * Reads every row of the device's external video media store and turns each into
 * MediaMetadataCompat for VideoProvider. iterator() clears mItems, refills it through prepare(),
 * and maps each Item to metadata whose custom keys hold the content URI, height, width and MIME
 * type. Both playlist methods return null. Item holds one row and strips '/' and '|' from the
 * title when it is read.
 */
package com.milatia.yemenmusic.model.vedio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import com.milatia.yemenmusic.model.MusicProviderSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoStore implements MusicProviderSource {
    final String TAG = "Viedotriever";
    /**
     * Filled by prepare(), which appends. iterator() clears it before each refill.
     */
    List<Item> mItems = new ArrayList<>();
    ContentResolver mContentResolver;

    public VideoStore(ContentResolver cr) {
        mContentResolver = cr;
    }

    /**
     * Appends one Item per row to mItems and closes the cursor. A null or empty result leaves it
     * unchanged.
     */
    public void prepare() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // No selection is passed, so every video row is read.
        Cursor cur = mContentResolver.query(uri, null,
                null, null, null);
        try {
            if (cur != null && cur.moveToFirst()) {
                // DISPLAY_NAME is required, and getColumnIndexOrThrow throws
                // IllegalArgumentException if it is absent. The other columns use getColumnIndex,
                // which returns -1 when a column is missing.
                int nameColumn =
                        cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int titleColumn = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
                int durationColumn = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
                int idColumn = cur.getColumnIndex(MediaStore.Video.Media._ID);
                int mimeTypeColumn = cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                int widthColumn = cur.getColumnIndex(MediaStore.Video.Media.WIDTH);
                int heightColumn = cur.getColumnIndex(MediaStore.Video.Media.HEIGHT);


                do {
                    // Width is passed before height to match the constructor's parameter order.
                    mItems.add(new Item(cur.getLong(idColumn), cur.getString(nameColumn)
                            , cur.getString(titleColumn),
                            cur.getLong(durationColumn),
                            cur.getString(mimeTypeColumn),
                            cur.getInt(widthColumn),
                            cur.getInt(heightColumn)));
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
        // mItems is emptied first, so a second call lists each row once.
        mItems.clear();
        prepare();
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        // With two videos the items get track numbers 1 and 2, and each carries a count of 2.
        long size = mItems.size();
        for (int j = 0; j < size; j++) {
            Item i = mItems.get(j);
            String id = String.valueOf(i.getId());
            // Unlike the audio store, the title key here uses the title column, cleaned by
            // GetValidString. Height and width are widened from int to long for putLong.
            MediaMetadataCompat mMediaMetadataCompat = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                            id)
                    .putString("__YRMRNMUSSOURCE__", i.getURI().toString())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, i.getDuration())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, i.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, j + 1)
                    .putLong("__VideoHeight__", i.getHeight())
                    .putLong("__VideoWidth__", i.getWidth())
                    .putString("__VideoType__", i.getMimType())

                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, size)
                    .build();
            tracks.add(mMediaMetadataCompat);
        }
        return tracks.iterator();
    }

    @Override
    public Iterator<MediaMetadataCompat> PlayListiterator() {
        // Always returns null, so callers must check the result before iterating.
        return null;
    }

    @Override
    public Iterable<String> GetPlayListitMemberId(long playlist) {
        // Always returns null, whatever playlist id is passed.
        return null;
    }


    /**
     * Works like the audio store's helper: "a/b|c" becomes "abc", and a null val throws
     * NullPointerException.
     */
    public static String GetValidString(String val) {
        return val.replaceAll("\\/", "")
                .replaceAll("\\|", "");
    }

    public static class Item {
        long id;
        String name, title, mimType;
        long duration;
        int height, width;

        /**
         * The argument order is width then height, while the fields are assigned height first.
         */
        public Item(long id, String name, String title, long duration,
                    String mimeType, int width, int height) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.duration = duration;
            this.mimType = mimeType;
            this.height = height;
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }


        public long getId() {
            return id;
        }

        public String getName() {
            // Removes each literal ".mp3" from the display name and leaves other extensions, such
            // as ".mp4", in place.
            return name.replace(".mp3", "");
        }


        public String getMimType() {
            return mimType;
        }


        public String getTitle() {
            return GetValidString(title);
        }


        public long getDuration() {
            return duration;
        }

        public Uri getURI() {

            // Appends the row id to the external video URI, so id 7 gives that URI followed by
            // "/7".
            return ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    id);
        }
    }

}
