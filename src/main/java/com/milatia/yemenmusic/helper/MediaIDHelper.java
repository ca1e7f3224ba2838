package com.milatia.yemenmusic.helper;

/**
 * Builds and reads media ids: the categories joined by "/", then "|" and the music id when the
 * id names a single item, e.g. "_video_List__/__Vieo_List_Item__|42".
 */
public class MediaIDHelper {
    private static final String CATEGORY_SEPARATOR = "/";
    private static final String LEAF_SEPARATOR = "|";

    public static String createMediaID(String musicId, String... categories) {
        return String.join(CATEGORY_SEPARATOR, categories) + LEAF_SEPARATOR + musicId;
    }

    /**
     * An id is browsable when it names no single item, i.e. holds no "|".
     */
    public static boolean isBrowseable(String mediaId) {
        return !mediaId.contains(LEAF_SEPARATOR);
    }
}
