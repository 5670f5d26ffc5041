package com.velvibex.overseas.micasdk.config;

import com.velvibex.overseas.micasdk.R;

public class SDKConfig {
    /**
     * The view in mts_foundation_act that holds the SDK pages.
     */
    public static final int CONTAINER_ID = R.id.fl_mts_sdk_container;
}
