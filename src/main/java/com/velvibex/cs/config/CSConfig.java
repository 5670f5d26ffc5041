package com.velvibex.cs.config;

import android.app.Activity;

import java.io.File;

/**
 * What the customer-service screens need from the SDK: the server URLs and the signed-in user.
 * The user center sets it before it opens the screens.
 */
public class CSConfig {
    private static String csBaseUrl = "";
    private static String csOssUrl = "";
    private static String userToken = "";
    private static String gameChannelId = "";

    /**
     * @param csBaseUrl     the customer-service server, ending with "/"
     * @param csOssUrl      the picture upload server, ending with "/"
     * @param userToken     the signed-in user's token
     * @param gameChannelId the game's channel id
     */
    public static void init(String csBaseUrl, String csOssUrl, String userToken, String gameChannelId) {
        CSConfig.csBaseUrl = csBaseUrl;
        CSConfig.csOssUrl = csOssUrl;
        CSConfig.userToken = userToken == null ? "" : userToken;
        CSConfig.gameChannelId = gameChannelId == null ? "" : gameChannelId;
    }

    public static String getCsBaseUrl() {
        return csBaseUrl;
    }

    public static String getCsOssUrl() {
        return csOssUrl;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static String getGameChannelId() {
        return gameChannelId;
    }

    /**
     * The folder compressed pictures are written to, in the app's cache.
     */
    public static String getCsPicsFolder(Activity activity) {
        File folder = new File(activity.getCacheDir(), "mts_cs_pics");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
