package com.milatia.yemenmusic.model;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Iterator;

/**
 * A source of media metadata: the tracks, the playlists and the member ids of a playlist.
 */
public interface MusicProviderSource {
    Iterator<MediaMetadataCompat> iterator();

    Iterator<MediaMetadataCompat> PlayListiterator();

    Iterable<String> GetPlayListitMemberId(long playlist);
}
