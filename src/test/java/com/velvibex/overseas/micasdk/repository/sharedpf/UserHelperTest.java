/*
 * Checks the user store. Saving users builds a history list without repeats, and the last user
 * saved supplies the token. Clearing drops the current user but keeps the history.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.velvibex.overseas.micasdk.repository.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserHelper users = UserHelper.getInstance();

    /**
     * Builds a User with Gson from JSON holding only open_id and token; the token is t- plus the
     * id, so user("a") carries t-a.
     */
    private static User user(String openId) {
        return new Gson().fromJson("{\"open_id\":\"" + openId + "\",\"token\":\"t-" + openId + "\"}", User.class);
    }

    @Test
    public void historyKeepsEachUserOnceAndSurvivesLogout() {
        users.saveUser(app, user("a"));
        users.saveUser(app, user("b"));
        // Saving a again is expected to keep the list at two entries, put a first and make t-a the
        // current token.
        users.saveUser(app, user("a"));
        assertEquals("t-a", users.getToken(app));
        assertEquals(2, users.getUserList(app).size());
        assertEquals("a", users.getUserList(app).get(0).getOpenId());

        users.clearUser(app);
        assertNull(users.getUser(app));
        // After clearUser the token is expected to be an empty string, not null.
        assertEquals("", users.getToken(app));
        assertEquals(2, users.getUserList(app).size());
    }
}
