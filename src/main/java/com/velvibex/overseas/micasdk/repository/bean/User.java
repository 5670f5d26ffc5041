/*
 * Holds an account as Gson reads it from server JSON, using the SerializedName keys. It is
 * Serializable so it can be passed between components, and UserHelper stores it as JSON text. The
 * flags are plain ints as sent, exposed only through getters.
 */
package com.velvibex.overseas.micasdk.repository.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An SDK account as the account server returns it.
 */
public class User implements Serializable {
    /**
     * UserHelper compares openId to tell the entries in its login history apart.
     */
    @SerializedName("open_id")
    private String openId;
    @SerializedName("token")
    private String token;
    /**
     * The is_* flags stay ints as the server sends them; a key missing from the JSON leaves its
     * field at 0.
     */
    @SerializedName("is_activation")
    private int isActivation;
    @SerializedName("is_guest")
    private int isGuest;
    @SerializedName("is_third")
    private int isThird;
    @SerializedName("is_third_binding")
    private int isThirdBinding;
    @SerializedName("third_platform")
    private String thirdPlatform;
    /**
     * 0 when the key is absent, because Gson leaves primitive fields at their default.
     */
    @SerializedName("unfreeze_time")
    private long unfreezeTime;
    /**
     * Empty for a guest.
     */
    @SerializedName("account")
    private String account;
    @SerializedName("email")
    private String email;
    @SerializedName("game_user_id")
    private long gameUserId;
    @SerializedName("delete_time_client_show")
    private String deleteTimeClientShow;
    /**
     * Has the same key name as the cancel_token field sent by ApiClientAccount.deleteCancel.
     */
    @SerializedName("cancel_token")
    private String cancelToken;

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public int getIsActivation() {
        return isActivation;
    }

    public int getIsGuest() {
        return isGuest;
    }

    public int getIsThird() {
        return isThird;
    }

    public int getIsThirdBinding() {
        return isThirdBinding;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    /**
     * Returns the raw field, which is null when the JSON has no account key.
     */
    public String getAccountNameMaybeEmpty() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    public long getGameUserId() {
        return gameUserId;
    }

    public String getDeleteTimeClientShow() {
        return deleteTimeClientShow;
    }

    public String getCancelToken() {
        return cancelToken;
    }
}
