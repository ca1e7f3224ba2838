package com.milatia.yemenmusic.model;

import android.support.v4.media.MediaMetadataCompat;

/**
 * Holds the metadata of one track under its media id.
 */
public class MutableMediaMetadata {
    public MediaMetadataCompat metadata;
    public final String trackId;

    public MutableMediaMetadata(String trackId, MediaMetadataCompat metadata) {
        this.metadata = metadata;
        this.trackId = trackId;
    }
}
