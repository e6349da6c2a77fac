/*
 * Supplies the YouTube player key from a constant.
 */
package com.tornevo.core.utils;

public class YouTubePlayerConfig {

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    public static String getApiKey() {
        return API_KEY;
    }
}
