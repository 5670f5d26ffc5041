/*
 * Stores the SDK's shared settings in the private preferences file PF_NAME, through a lazily
 * created singleton. At present it writes one value: the account base URL.
 */
package com.velvibex.baselib.share;

import android.app.Activity;
import android.content.Context;

/**
 * Preferences shared by the SDK's parts.
 */
public class SharedPfBase {
    private static final String PF_NAME = "mts_base";
    private static final String KEY_ACCOUNT_BASE_URL = "account_base_url";

    private static class SingleHolder {
        private static final SharedPfBase INSTANCE = new SharedPfBase();
    }

    public static SharedPfBase getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SharedPfBase() {
    }

    public void setAccountBaseUrl(Activity activity, String accountBaseUrl) {
        // apply writes asynchronously, and a null URL is stored as a null string under the key.
        activity.getSharedPreferences(PF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_ACCOUNT_BASE_URL, accountBaseUrl).apply();
    }
}
