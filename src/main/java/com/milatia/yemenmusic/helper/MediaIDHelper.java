package com.milatia.yemenmusic.helper;

/**
 * Builds and reads media ids: the categories joined by "/", then "|" and the music id when the
 * id names a single item, e.g. "_video_List__/__Vieo_List_Item__|42".
 */
public class MediaIDHelper {
    private static final char CATEGORY_SEPARATOR = '/';
    private static final char LEAF_SEPARATOR = '|';

    public static String createMediaID(String musicId, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (i > 0) {
                    sb.append(CATEGORY_SEPARATOR);
                }
                sb.append(categories[i]);
            }
        }
        if (musicId != null) {
            sb.append(LEAF_SEPARATOR).append(musicId);
        }
        return sb.toString();
    }

    /**
     * An id is browsable when it names no single item, i.e. holds no "|".
     */
    public static boolean isBrowseable(String mediaId) {
        return mediaId.indexOf(LEAF_SEPARATOR) < 0;
    }
}
