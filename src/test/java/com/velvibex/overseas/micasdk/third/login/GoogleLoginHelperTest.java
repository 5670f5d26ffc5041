/*
 * Tests how the Google login helper turns an activity result into listener calls, using the Google
 * sign-in stubs under Robolectric. setUp starts a login with request code 9001 before each test
 * and records each callback as a string in calls. Each test then hands a result straight to
 * onActivityResultWhenGoogleLoginResult and checks what was recorded. tearDown signs out through
 * the helper with the same client id.
 */
package com.velvibex.overseas.micasdk.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginHelperTest {
    /**
     * The request code the login is started with; a result under any other code is expected to be
     * ignored.
     */
    private static final int CODE = 9001;
    private final List<String> calls = new ArrayList<>();
    private final GoogleLoginHelper helper = GoogleLoginHelper.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Started before every test so that each test can feed a result back to this listener
        // under CODE.
        helper.startGoogleLogin(activity, "client-id", CODE, new GoogleLoginHelper.OnGoogleLoginResultListener() {
            @Override
            public void onSuccess(String openId, String accountName, String idToken) {
                calls.add(openId + "|" + accountName + "|" + idToken);
            }

            @Override
            public void onFailed() {
                calls.add("failed");
            }
        });
    }

    @After
    public void tearDown() {
        helper.logout(activity, "client-id");
    }

    @Test
    public void otherRequestCodeIsIgnored() {
        // CODE + 1 = 9002 differs from the login's 9001, so no callback is expected, not even
        // onFailed.
        helper.onActivityResultWhenGoogleLoginResult(CODE + 1, Activity.RESULT_OK, null);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void resultWithoutAccountFails() {
        // Only the id extra is set, while the stub's getSignedInAccountFromIntent needs id, email
        // and id_token. Its task therefore fails with ApiException, and the listener is expected
        // to get onFailed.
        helper.onActivityResultWhenGoogleLoginResult(CODE, Activity.RESULT_OK, new Intent().putExtra("id", "g1"));
        assertEquals(List.of("failed"), calls);
    }

    @Test
    public void accountReachesOnSuccessAsIdEmailToken() {
        // With all three extras the stub builds the account; the listener is expected to get id,
        // email and id token in that order, joined by |.
        Intent data = new Intent().putExtra("id", "g1").putExtra("email", "a@b.com").putExtra("id_token", "tk");
        helper.onActivityResultWhenGoogleLoginResult(CODE, Activity.RESULT_OK, data);
        assertEquals(List.of("g1|a@b.com|tk"), calls);
    }
}
