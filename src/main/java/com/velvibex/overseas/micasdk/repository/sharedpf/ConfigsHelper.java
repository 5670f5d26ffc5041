package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.velvibex.baselib.utils.StringU;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The remote configs of the last init (in memory) and what the SDK keeps across starts: the
 * language, the agreed agreement version and the announcement's update time and read day.
 */
public class ConfigsHelper {
    private static final String PF_NAME = "mts_configs";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_AGREED_AGREEMENT_VERSION = "agreed_agreement_version";
    private static final String KEY_ANNOUNCE_UPDATE_TIME = "announce_update_time";
    private static final String KEY_ANNOUNCE_READ_DAY = "announce_read_day";

    private String notice = "";
    private String agreementUserTxt = "";
    private long noticeUpdateTime;
    private int fbAndroidSwitch = 1;
    private JsonArray gameResJa = new JsonArray();
    private String agreementVersion = "";

    private static class SingleHolder {
        private static final ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ConfigsHelper() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PF_NAME, Context.MODE_PRIVATE);
    }

    public void initRemoteConfigs(String realName_notice, int real_switch, String agreement_user_txt,
                                  long noticeUpdateTime, long agreementUpdateTime, String pay_qq,
                                  int anti_addiction_switch, JsonArray game_resource,
                                  String graphic_verify_html_url, String agreement_version,
                                  String delete_protocol, String delete_notice, int fb_android_switch) {
        this.notice = realName_notice;
        this.agreementUserTxt = agreement_user_txt;
        this.noticeUpdateTime = noticeUpdateTime;
        this.gameResJa = game_resource;
        this.agreementVersion = agreement_version;
        this.fbAndroidSwitch = fb_android_switch;
    }

    /**
     * The saved SDK language, the device's language until one is saved.
     */
    public String getLanguageCode(Context context) {
        return sp(context).getString(KEY_LANGUAGE_CODE, Locale.getDefault().getLanguage());
    }

    public void setLanguageCode(Context context, String languageCode) {
        sp(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

    /**
     * Agreed when the version saved on agreeing is the agreement_version of the configs.
     */
    public boolean isHadAgreePrivacyProtocol(Context context) {
        return agreementVersion.equals(sp(context).getString(KEY_AGREED_AGREEMENT_VERSION, null));
    }

    public void setAgreePrivacyProtocol(Context context) {
        sp(context).edit().putString(KEY_AGREED_AGREEMENT_VERSION, agreementVersion).apply();
    }

    /**
     * Device data (uuid, mac) may be read only once the privacy agreement is agreed.
     */
    public boolean isCanGetUserPrivacyInfo(Context context) {
        return isHadAgreePrivacyProtocol(context);
    }

    /**
     * A non-empty notice shows when its update time is not the one saved on showing it, or when it
     * was not marked read today.
     */
    public boolean isNeedShowAnnounce(Context context) {
        if (StringU.isNullOrEmpty(notice)) {
            return false;
        }
        return sp(context).getLong(KEY_ANNOUNCE_UPDATE_TIME, -1) != noticeUpdateTime
                || !today().equals(sp(context).getString(KEY_ANNOUNCE_READ_DAY, ""));
    }

    public void saveAnnounceUpdateTime(Context context) {
        sp(context).edit().putLong(KEY_ANNOUNCE_UPDATE_TIME, noticeUpdateTime).apply();
    }

    public void setAnnounceRead(Context context) {
        sp(context).edit().putString(KEY_ANNOUNCE_READ_DAY, today()).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String getAnnounce() {
        return notice;
    }

    /**
     * The user agreement text shown on the channel 3 privacy page.
     */
    public String getAgreementUserTxt() {
        return agreementUserTxt;
    }

    public JsonArray getGameResJa() {
        return gameResJa;
    }

    public boolean isFacebookLoginSwitchOpen() {
        return fbAndroidSwitch == 1;
    }
}
