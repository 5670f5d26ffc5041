/*
 * Drives the Facebook login helper in Robolectric against the Facebook SDK stubs and records each
 * listener callback as one string in calls. One test sets a valid current token first and expects
 * it to be reported without a login screen being started. The other test lets the login start,
 * then sends back a cancel with the request code the started activity carried. tearDown logs out
 * through the helper after each test.
 */
package com.velvibex.overseas.micasdk.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginHelperTest {
    private final List<String> calls = new ArrayList<>();
    private final FacebookLoginHelper helper = FacebookLoginHelper.getInstance();
    /**
     * Built with setup so the activity is fully started and can start activities for result;
     * shadowOf later shows what it started.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FacebookLoginHelper.OnFacebookResultListener listener = new FacebookLoginHelper.OnFacebookResultListener() {
        @Override
        public void onSuccess(String userId, String token, long expires) {
            // A success is one string of id, token and expiry joined by |, for example u1|tk
            // followed by the expiry in ms.
            calls.add(userId + "|" + token + "|" + expires);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onFailed() {
            calls.add("failed");
        }
    };

    @After
    public void tearDown() {
        helper.logout(activity);
    }

    @Test
    public void validTokenIsReusedWithoutLogin() {
        // One hour (3,600,000 ms) ahead, so the stub's isExpired reports false for this token.
        long expires = System.currentTimeMillis() + 3_600_000L;
        AccessToken.setCurrentAccessToken(new AccessToken("tk", "u1", new Date(expires)));
        helper.startFacebookLogin(activity, listener);
        assertEquals(List.of("u1|tk|" + expires), calls);
        // Nothing started for result means no login screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledLoginReportsCancel() {
        helper.startFacebookLogin(activity, listener);
        // Takes the request code the login screen was started with (the stub's
        // CallbackManagerImpl.LOGIN_REQUEST_CODE) so the result can be sent back under it; no
        // callback is expected before that.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        assertTrue(calls.isEmpty());
        // The stub CallbackManagerImpl treats RESULT_CANCELED as a cancel whatever the data, so
        // null data is enough here.
        helper.onActivityResultWhenFacebookLoginResult(requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel"), calls);
    }
}
