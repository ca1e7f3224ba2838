/*
 * Loads video metadata once from a MusicProviderSource, by default a VideoStore over the device's
 * media store, and caches it by media id for lookup and browsing. retrieveMediaAsync() runs
 * retrieveMedia() on an AsyncTask worker and reports success to a Callback in onPostExecute. The
 * volatile state moves from NON_INITIALIZED to INITIALIZING to INITIALIZED, and it drops back to
 * NON_INITIALIZED when loading fails, so a later call can retry. getChildren() turns the cached
 * items into playable browse items whose ids are rewritten through MediaIDHelper and whose extras
 * carry the source URI, type and original id.
 */
package com.milatia.yemenmusic.model.vedio;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.milatia.yemenmusic.helper.LogHelper;
import com.milatia.yemenmusic.helper.MediaIDHelper;
import com.milatia.yemenmusic.model.MusicProviderSource;
import com.milatia.yemenmusic.model.MutableMediaMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Simple data provider for videos. The actual metadata source is delegated to a
 * MusicProviderSource defined by a constructor argument of this class.
 */
public  class VideoProvider {

    private static final String TAG = LogHelper.makeLogTag(VideoProvider.class);

    // Cache of video metadata keyed by media id:
    private final ConcurrentMap<String,MutableMediaMetadata > mVideoListById;


    enum State {
        NON_INITIALIZED, INITIALIZING, INITIALIZED
    }

    /**
     * This field is volatile because it is written on the AsyncTask worker and read by methods
     * that do not take the lock held by retrieveMedia().
     */
    private volatile State mCurrentState = State.NON_INITIALIZED;



    private MusicProviderSource mSource;



    public VideoProvider(MusicProviderSource source) {

        mSource = source;
        mVideoListById = new ConcurrentHashMap<>();

    }
    public VideoProvider(Context c) {
       this(new VideoStore(c.getApplicationContext().getContentResolver()));
    }

    public Iterable<MediaMetadataCompat> getAllMusics() {
        // Before loading finishes the caller gets an empty list, not a partial one. After loading,
        // the order follows the map's iteration, not the track numbers.
        if (mCurrentState != State.INITIALIZED) {
            return Collections.emptyList();
        }
        List<MediaMetadataCompat> videos = new ArrayList<>(mVideoListById.size());
        for (MutableMediaMetadata mutableMetadata : mVideoListById.values()) {
            videos.add(mutableMetadata.metadata);
        }
        return videos;
    }

    public MediaMetadataCompat getMusic(String musicId) {
        // Returns null for an unknown id. A null musicId makes the concurrent map throw
        // NullPointerException.
        return mVideoListById.containsKey(musicId) ? mVideoListById.get(musicId).metadata : null;
    }

    public boolean isInitialized() {
        return mCurrentState == State.INITIALIZED;
    }

    /**
     * Loads the videos from the source and caches them by media id.
     */
    public void retrieveMediaAsync(final Callback callback) {

        // When the catalog is already loaded, the callback runs at once on the calling thread with
        // true. Otherwise it runs later in onPostExecute.
        if (mCurrentState == State.INITIALIZED) {
            // Nothing to do, execute callback immediately
            if (callback != null) {
                callback.onMusicCatalogReady(true);
            }
            return;
        }

        // Asynchronously load the video catalog in a separate thread
        new AsyncTask<Void, Void, State>() {
            @Override
            protected State doInBackground(Void... params) {
                retrieveMedia();
                return mCurrentState;
            }

            @Override
            protected void onPostExecute(State current) {
                if (callback != null) {
                    callback.onMusicCatalogReady(current == State.INITIALIZED);
                }
            }
        }.execute();
    }

    /**
     * Synchronized so that overlapping async loads run one at a time. The second load finds
     * INITIALIZED and does nothing, so its callback still reports success.
     */
    private synchronized void retrieveMedia() {
        try {
            if (mCurrentState == State.NON_INITIALIZED) {
                mCurrentState = State.INITIALIZING;

                Iterator<MediaMetadataCompat> tracks = mSource.iterator();
                while (tracks.hasNext()) {
                    MediaMetadataCompat item = tracks.next();
                    String musicId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    // Items that share a media id overwrite each other, so the last one read wins.
                    mVideoListById.put(musicId, new MutableMediaMetadata(musicId, item));
                }


                mCurrentState = State.INITIALIZED;
            }
        } finally {
            if (mCurrentState != State.INITIALIZED) {
                // Something bad happened, so we reset state to NON_INITIALIZED to allow retries
                mCurrentState = State.NON_INITIALIZED;
            }
        }
    }
    public interface Callback {
        void onMusicCatalogReady(boolean success);
    }


    public List<MediaBrowserCompat.MediaItem> getChildren(String mediaId, Resources resources) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // Ids that are not browseable, and browseable ids other than "_video_List__", both yield
        // an empty list.
        if (!MediaIDHelper.isBrowseable(mediaId)) {
            return mediaItems;
        }

        if (mediaId.equals("_video_List__")) {
            for (MutableMediaMetadata m : mVideoListById.values()) {
                mediaItems.add(createMediaItem(m.metadata, "_video_List__", "__Vieo_List_Item__"));
            }

        }



        return mediaItems;
    }

    private MediaBrowserCompat.MediaItem createMediaItem(MediaMetadataCompat metadata, String categoryType, String categoryValue) {
        // This is the original, unprefixed id, kept so it can be stored in the extras as
        // __VideoIdSource__ below.
        String mediaId = metadata.getDescription().getMediaId();

        // The media ID in the track metadata contains the hierarchy specific to the
        // current media browser instance
        String hierarchyAwareMediaID = MediaIDHelper.createMediaID(mediaId, categoryType, categoryValue);

        // The copy differs from metadata only in its media id, so the description built from it
        // carries the hierarchy-aware id.
        MediaMetadataCompat copy = new MediaMetadataCompat.Builder(metadata)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
                .build();
        // The extras carry values the description builder has no field for: duration, source URI,
        // plain id and MIME type.
        Bundle b = new Bundle();
        b.putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        b.putString(
                "__YRMRNMUSSOURCE__",
                metadata.getString("__YRMRNMUSSOURCE__"));
        b.putString(
                "__VideoIdSource__",
                mediaId);
        b.putString(
                "__VideoType__",
                metadata.getString("__VideoType__"));
        MediaDescriptionCompat copyDescription=copy.getDescription();

        MediaDescriptionCompat description=new MediaDescriptionCompat.Builder()
                .setMediaId(copyDescription.getMediaId())
                .setTitle(copyDescription.getTitle())
                .setSubtitle(copyDescription.getSubtitle())
                .setMediaUri(copyDescription.getMediaUri())
                .setDescription(copyDescription.getDescription())
                .setExtras(b)
                .build();

        // Every item is flagged as playable only, never as browsable.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }


}
