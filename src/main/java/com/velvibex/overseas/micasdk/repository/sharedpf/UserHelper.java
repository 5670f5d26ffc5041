/*
 * Keeps the current user and a login history in a private SharedPreferences file as Gson JSON.
 * saveUser writes both keys in one edit, getUser and getToken read the current user, and clearUser
 * removes only that key. Each save removes earlier entries with the same openId and puts the new
 * user at index 0. isOnLoginState is an in-memory flag that callers set and that logout clears.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The logged-in user and its token, and the history of users that logged in on this device
 * (newest first, each once).
 */
public class UserHelper {
    private static final String PF_NAME = "mts_user";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_LIST = "user_list";
    private static final Gson GSON = new Gson();

    /**
     * Not persisted, so it is false after each process start.
     */
    private boolean isOnLoginState;

    private static class SingleHolder {
        private static final UserHelper INSTANCE = new UserHelper();
    }

    public static UserHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private UserHelper() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PF_NAME, Context.MODE_PRIVATE);
    }

    public void setIsOnLoginState(boolean isOnLoginState) {
        this.isOnLoginState = isOnLoginState;
    }

    public void saveUser(Context context, User user) {
        List<User> userList = getUserList(context);
        Iterator<User> iterator = userList.iterator();
        while (iterator.hasNext()) {
            // Removes every earlier entry with this openId, so logging in again moves the user to
            // the front. Example: history [A, B, C] and saving B gives [B, A, C].
            if (iterator.next().getOpenId().equals(user.getOpenId())) {
                iterator.remove();
            }
        }
        userList.add(0, user);
        // Both keys go in one edit, so the current user and the history are written together;
        // apply saves to disk in the background.
        sp(context).edit()
                .putString(KEY_USER, GSON.toJson(user))
                .putString(KEY_USER_LIST, GSON.toJson(userList))
                .apply();
    }

    /**
     * Null when no user is logged in.
     */
    public User getUser(Context context) {
        // Gson returns null for a null string, which gives the null result when no user is saved.
        return GSON.fromJson(sp(context).getString(KEY_USER, null), User.class);
    }

    /**
     * "" when no user is logged in.
     */
    public String getToken(Context context) {
        User user = getUser(context);
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    public List<User> getUserList(Context context) {
        List<User> userList = GSON.fromJson(sp(context).getString(KEY_USER_LIST, null),
                new TypeToken<List<User>>() {
                }.getType());
        // An empty, changeable list when nothing is saved, so saveUser can always add to it.
        return userList == null ? new ArrayList<>() : userList;
    }

    /**
     * Logs the user out; the history stays.
     */
    public void clearUser(Context context) {
        isOnLoginState = false;
        // Only the current user key is removed; the history key stays.
        sp(context).edit().remove(KEY_USER).apply();
    }
}
