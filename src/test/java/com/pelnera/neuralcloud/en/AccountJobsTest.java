/*
 * Robolectric tests that play the SDK's account flows from the game's side. Helpers tap only views
 * of the fragment on top of a FoundationActivity, wait through GamePlay until each view shows, and
 * idle the main looper after every tap so the SDK's posted work runs. Mails are read from the test
 * server's mailbox over HTTP and their links are opened directly; Google and Facebook sign-in
 * screens are answered with built result intents. Tests assert the events the game hears, the
 * message dialogs and whether the page finishes, and each starts signed out and ends with the SDK
 * quiet.
 */
package com.pelnera.neuralcloud.en;

import static com.pelnera.neuralcloud.en.GamePlay.allowNextClick;
import static com.pelnera.neuralcloud.en.GamePlay.baseUrl;
import static com.pelnera.neuralcloud.en.GamePlay.clearEvents;
import static com.pelnera.neuralcloud.en.GamePlay.lastEvent;
import static com.pelnera.neuralcloud.en.GamePlay.nextStarted;
import static com.pelnera.neuralcloud.en.GamePlay.openSdkPage;
import static com.pelnera.neuralcloud.en.GamePlay.startGame;
import static com.pelnera.neuralcloud.en.GamePlay.waitForEvent;
import static com.pelnera.neuralcloud.en.GamePlay.waitUntil;
import static com.pelnera.neuralcloud.en.SdkJobsTest.guestLogin;
import static com.pelnera.neuralcloud.en.SdkJobsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The account jobs as a player does them: the game calls the SDK, the test taps the SDK's pages,
 * opens the mails in the back-end stand-in's mailbox and answers the Google and Facebook sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Nothing this test started may answer into the next one.
     */
    @After
    public void quietSdk() {
        // InterfaceImpl is one instance for all tests, so its late replies would otherwise land
        // among the next test's events.
        GamePlay.waitForQuietSdk();
    }

    /**
     * The one InterfaceImpl. Every test runs startGame before calling it, and reinit hands it its
     * own current params and callback.
     */
    private final InterfaceImpl sdk = InterfaceImpl.getInstance();
    /**
     * Set by registerOnGuestDevice and guestBindPage. Comparing it with a later OPEN_ID proves the
     * guest's account was kept rather than replaced.
     */
    private String guestOpenId;

    /** Google and Facebook remember the last sign-in in the device's stand-ins. */
    @Before
    public void signedOutOfGoogleAndFacebook() {
        // Each test then starts signed out of both, whatever ran before it.
        GoogleSignIn.getClient(null, null).signOut();
        AccessToken.setCurrentAccessToken(null);
    }

    // ---------- the player's hands ----------

    /** A view of the page shown now (hidden pages below it hold views with the same ids). */
    private static View find(FoundationActivity page, int id) {
        // Returns null when no fragment is shown or its view is not built yet; waitFor treats that
        // as not ready.
        Fragment shown = page.fragBackTool.getCurrentShowFragment();
        return shown == null || shown.getView() == null ? null : shown.getView().findViewById(id);
    }

    private static View waitFor(FoundationActivity page, int id) {
        // The view's resource entry name labels the wait. isShown also needs every ancestor to be
        // visible, so a view inside a hidden block, like the Facebook one, fails it.
        waitUntil(page.getResources().getResourceEntryName(id), () -> find(page, id) != null && find(page, id).isShown());
        return find(page, id);
    }

    /** Taps a view a player can tap (shown and clickable). */
    private static void tap(FoundationActivity page, int id) {
        View view = waitFor(page, id);
        // A view locked by a countdown fails here rather than taking the click silently.
        assertTrue("not clickable: " + page.getResources().getResourceEntryName(id), view.isClickable());
        view.performClick();
        // Runs what the click posted, such as fragment changes and dialogs, before the test's next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with this button and taps it. */
    private static Dialog tapDialog(int id) {
        // The latest dialog must still be showing and hold the button, so a dialog closed earlier
        // with the same ids never matches.
        waitUntil("dialog button", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so callers can read its texts after the tap has closed it.
        return dialog;
    }

    private static void type(FoundationActivity page, int id, String text) {
        ((EditText) waitFor(page, id)).setText(text);
    }

    private static String text(FoundationActivity page, int id) {
        return ((TextView) waitFor(page, id)).getText().toString();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A player's pause: the SDK's buttons drop a tap within 800 ms of the one before. */
    private static void pause() {
        // One second clears the 800 ms window with room to spare; tests call it between two taps
        // on the same page.
        idle(Duration.ofSeconds(1));
    }

    /** The text of the message dialog showing now, or null. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the message dialog's text view counts; any other dialog, or none showing, gives
        // null.
        View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_mts_msg_01);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static void waitForMessage(String part) {
        waitUntil("message " + part, () -> message() != null && message().contains(part));
    }

    private static String email() {
        // nanoTime gives a fresh address on each call, so mail counts such as
        // registerVerifyThenLogin's 0 and 2 see only this test's mails.
        return "p" + System.nanoTime() + "@example.com";
    }

    // ---------- the mailbox and the server (stand-in) ----------

    private static JsonArray mails(String email) {
        // The response's data array holds one object per mail, each with at least link and kind;
        // openLastMail takes the last entry.
        return JsonParser.parseString(GamePlay.http(baseUrl() + "mail?to=" + email, null)).getAsJsonObject().getAsJsonArray("data");
    }

    /** The player opens the link in the last mail to this address. */
    private static void openLastMail(String email) {
        JsonArray mails = mails(email);
        // Requesting the link stands for the player opening it: it verifies the address or sets
        // the mailed password. With no mail, get(-1) throws.
        GamePlay.http(mails.get(mails.size() - 1).getAsJsonObject().get("link").getAsString(), null);
    }

    /** An email account registered and verified earlier. */
    private static String verifiedAccount(String password) {
        String email = email();
        // Registers through the server, not the pages. The unverified-email test makes the same
        // call but skips openLastMail, so its account stays unverified.
        GamePlay.http(baseUrl() + "other/register", "email=" + email + "&password=" + password);
        openLastMail(email);
        return email;
    }

    // ---------- pages ----------

    /** The login choice, after the announcement. */
    private FoundationActivity loginChoice() {
        // The login page opens on an announcement; the guest-login link showing marks the login
        // choice under it.
        FoundationActivity page = openSdkPage(sdk::login);
        tap(page, R.id.btn_mts_announce_make_sure);
        waitFor(page, R.id.tv_mts_to_guest_login);
        return page;
    }

    private FoundationActivity emailLoginPage() {
        FoundationActivity page = loginChoice();
        tap(page, R.id.ll_mts_to_pelnera_login);
        waitFor(page, R.id.btn_mts_login);
        return page;
    }

    private static void emailLogin(FoundationActivity page, String email, String password) {
        type(page, R.id.edt_mts_account, email);
        type(page, R.id.edt_mts_pw, password);
        // emailLogin may run twice in a row on one page, so the pause keeps the second login tap
        // from being dropped.
        pause();
        tap(page, R.id.btn_mts_login);
    }

    private FoundationActivity registerPage() {
        FoundationActivity page = emailLoginPage();
        tap(page, R.id.tv_mts_to_register);
        waitFor(page, R.id.ll_mts_is_agree_user_private);
        return page;
    }

    /** Fills the email page shown (register, bind, password) and submits it. */
    private static void submit(FoundationActivity page, String email, String password) {
        // A null field is left alone: the change-password page hides the account field, and
        // bind-existing hides the password.
        if (email != null) {
            type(page, R.id.edt_mts_account, email);
        }
        if (password != null) {
            type(page, R.id.edt_mts_pw, password);
        }
        pause();
        // The register, bind, forgot-password and change-password pages all submit through this
        // one button id.
        tap(page, R.id.btn_mts_register_and_login);
    }

    /** On the verify page: the player opens the mailed link, then taps "I have verified". */
    private static void confirmMail(FoundationActivity page, String email) {
        // The verify page must name the address. The tap after opening the link makes the SDK
        // check the verification.
        assertEquals(email, text(page, R.id.tv_mts_email_address));
        openLastMail(email);
        tap(page, R.id.btn_mts_verify_email_if_active);
    }

    /** Taps a sign-in button and answers the sign-in screen it starts. */
    private static void signIn(FoundationActivity page, int button, int resultCode, Intent result) {
        tap(page, button);
        // getNextStartedActivity takes the started intent off the queue; receiveResult hands the
        // answer to the page's onActivityResult.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull("no sign-in screen", started);
        shadowOf(page).receiveResult(started, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent google(String id, String idToken) {
        return new Intent().putExtra("id", id).putExtra("email", id + "@gmail.com").putExtra("id_token", idToken);
    }

    /** Inits the SDK again with the game's params changed; the game keeps hearing the events. */
    private void reinit(GameMainAct game, MTSInitParamKey key, String value) {
        // A copy of the live params, where a null value removes the key. Example: removing EXTEND
        // makes the next Google tap show the init-exception message.
        ArrayMap<MTSInitParamKey, String> params = new ArrayMap<>(sdk.getmInitParams());
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        sdk.init(game, params, sdk.getSdkCallback());
        shadowOf(Looper.getMainLooper()).idle();
        // Later taps must see the new params, so the test waits for init to succeed.
        waitUntil("init", sdk::isInitSuccess);
    }

    // ---------- 1. email login ----------

    @Test
    public void emailLogin() {
        String email = verifiedAccount("secret1");
        startGame();
        FoundationActivity page = emailLoginPage();
        emailLogin(page, email, "wrong12");
        // A wrong password leaves the page open with a message, so the next attempt reuses the
        // same page.
        waitForMessage("Wrong password");

        emailLogin(page, email, "secret1");
        String login = waitForEvent("LOGIN_SUCCESS");
        assertEquals(email, value(login, "ACCOUNT"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void emailLoginRefusesUnverifiedEmailAndBadFields() {
        String email = email();
        GamePlay.http(baseUrl() + "other/register", "email=" + email + "&password=secret1");
        startGame();
        FoundationActivity page = emailLoginPage();
        emailLogin(page, "", "secret1");
        // Empty and malformed addresses are caught on the page with a warning text. No request
        // goes out, so no dialog has shown at all.
        assertEquals(page.getString(R.string.mts_email_empty_notice), text(page, R.id.tv_mts_warning));
        emailLogin(page, "no-at-sign", "secret1");
        assertEquals(page.getString(R.string.mts_email_addr_format_notice), text(page, R.id.tv_mts_warning));
        assertNull("no loading dialog: nothing sent", ShadowDialog.getLatestDialog());

        emailLogin(page, email, "secret1");
        waitForMessage("Please verify your email first");
        // The unverified account gets a message and no login event.
        assertNull(lastEvent("LOGIN_SUCCESS"));
    }

    // ---------- 2. Google ----------

    @Test
    public void googleLoginIsOneAccountPerGoogleId() {
        startGame();
        String googleId = "g" + System.nanoTime();
        signIn(loginChoice(), R.id.ll_mts_to_google_login, Activity.RESULT_OK, google(googleId, "token-1"));
        String first = waitForEvent("LOGIN_SUCCESS");
        assertEquals("google", value(first, "THIRD_PLATFORM"));

        allowNextClick();
        sdk.logout();
        clearEvents();
        signIn(loginChoice(), R.id.ll_mts_to_google_login, Activity.RESULT_OK, google(googleId, "token-2"));
        // A second sign-in with the same Google id and a new token returns the first OPEN_ID.
        assertEquals(value(first, "OPEN_ID"), value(waitForEvent("LOGIN_SUCCESS"), "OPEN_ID"));
    }

    @Test
    public void googleSignInFailedOrWithoutClientId() {
        GameMainAct game = startGame();
        FoundationActivity page = loginChoice();
        signIn(page, R.id.ll_mts_to_google_login, Activity.RESULT_CANCELED, null);
        waitForMessage(page.getString(R.string.mts_google_sign_in_verify_fail));

        // Without EXTEND the SDK refuses Google sign-in: it shows a message and starts no sign-in
        // screen.
        reinit(game, MTSInitParamKey.EXTEND, null);
        // The page is the same one, so the pause keeps the new tap from being dropped.
        pause();
        tap(page, R.id.ll_mts_to_google_login);
        waitForMessage(page.getString(R.string.mts_init_exception_notice));
        assertNull("no sign-in screen", shadowOf(page).getNextStartedActivity());
    }

    // ---------- 3. Facebook ----------

    @Test
    public void facebookLoginOrCancel() {
        startGame();
        FoundationActivity page = loginChoice();
        signIn(page, R.id.ll_mts_to_facebook_login, Activity.RESULT_CANCELED, null);
        waitForMessage(page.getString(R.string.mts_facebook_sign_in_verify_fail));

        pause();
        // A fresh user id and a token that expires one hour ahead (3,600,000 ms).
        signIn(page, R.id.ll_mts_to_facebook_login, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb" + System.nanoTime())
                .putExtra("token", "fb-token").putExtra("expires", System.currentTimeMillis() + 3_600_000L));
        assertEquals("facebook", value(waitForEvent("LOGIN_SUCCESS"), "THIRD_PLATFORM"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookHiddenWhenItsSwitchIsOff() {
        // With the channel id "2", the login choice hides the Facebook block while Google stays
        // shown.
        reinit(startGame(), MTSInitParamKey.GAME_CHANNEL_ID, "2");
        FoundationActivity page = openSdkPage(sdk::login);
        waitFor(page, R.id.tv_mts_to_guest_login);
        assertFalse(find(page, R.id.ll_mts_facebook_login_component).isShown());
        assertTrue(find(page, R.id.ll_mts_to_google_login).isShown());
    }

    // ---------- 4. frozen account ----------

    @Test
    public void frozenAccountUnfreezesOrStaysOut() {
        startGame();
        FoundationActivity page = loginChoice();
        signIn(page, R.id.ll_mts_to_google_login, Activity.RESULT_OK, google("frozen-google-user-1", "token-f"));
        // The left button closes the freeze dialog and leaves the player on the login page, not
        // logged in.
        Dialog freeze = tapDialog(R.id.btn_mts_two_btn_left);
        assertTrue(((TextView) freeze.findViewById(R.id.tv_mts_two_btn_content)).getText().toString()
                .contains("2031-01-15 12:00 (UTC)"));
        assertFalse(freeze.isShowing());
        assertFalse(page.isFinishing());

        pause();
        tap(page, R.id.ll_mts_to_google_login);
        // The closed dialog is still the latest until a new one appears, so the wait is for a
        // different dialog.
        waitUntil("freeze dialog again", () -> ShadowDialog.getLatestDialog() != freeze);
        // The right button goes on: the frozen account logs in and the page finishes.
        tapDialog(R.id.btn_mts_two_btn_right);
        assertEquals("frozen0google0000000000000000001", value(waitForEvent("LOGIN_SUCCESS"), "OPEN_ID"));
        assertTrue(page.isFinishing());
    }

    // ---------- 5. register ----------

    @Test
    public void registerVerifyThenLogin() {
        startGame();
        FoundationActivity page = registerPage();
        String email = email();
        submit(page, email, "secret1");
        // Without the agreement ticked, the page shows a notice and the server mails nothing.
        waitForMessage(page.getString(R.string.mts_register_agree_notice_03));
        assertEquals(0, mails(email).size());

        tap(page, R.id.ll_mts_is_agree_user_private);
        submit(page, email, "secret1");
        waitFor(page, R.id.btn_mts_verify_email_if_active);
        assertFalse("resend locked", find(page, R.id.btn_mts_send_email_again).isClickable());
        // Tapping verify before the link is opened shows a message and locks the verify button for
        // a while.
        tap(page, R.id.btn_mts_verify_email_if_active);
        waitForMessage("Please verify your email first");
        assertFalse("verify locked", find(page, R.id.btn_mts_verify_email_if_active).isClickable());
        // a window over the page pauses it for a moment; the countdowns go on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        // Fifteen seconds of idling, across the pause and resume, unlock verify again.
        idle(Duration.ofSeconds(15));
        assertTrue(find(page, R.id.btn_mts_verify_email_if_active).isClickable());

        // After five more minutes resend is clickable; its tap sends the second mail and locks
        // resend again.
        idle(Duration.ofMinutes(5));
        tap(page, R.id.btn_mts_send_email_again);
        waitUntil("resend locked again", () -> !find(page, R.id.btn_mts_send_email_again).isClickable());
        assertEquals(2, mails(email).size());
        confirmMail(page, email);
        assertEquals(email, value(waitForEvent("LOGIN_SUCCESS"), "ACCOUNT"));
        assertTrue(page.isFinishing());
    }

    /** A guest played on this device, then logged out. */
    private FoundationActivity registerOnGuestDevice(String email) {
        // The guest logs in and then out, leaving the device with a guest; registering then offers
        // to bind that guest.
        startGame();
        guestOpenId = value(guestLogin(openSdkPage(sdk::login)), "OPEN_ID");
        allowNextClick();
        sdk.logout();
        clearEvents();
        FoundationActivity page = registerPage();
        tap(page, R.id.ll_mts_is_agree_user_private);
        submit(page, email, "secret1");
        waitFor(page, R.id.btn_mts_bind_guest);
        return page;
    }

    @Test
    public void registerBindsTheGuestOfThisDevice() {
        String email = email();
        FoundationActivity page = registerOnGuestDevice(email);
        tap(page, R.id.btn_mts_bind_guest);
        waitFor(page, R.id.btn_mts_verify_email_if_active);
        confirmMail(page, email);
        String login = waitForEvent("LOGIN_SUCCESS");
        // Binding keeps the guest's OPEN_ID and gives it the email as ACCOUNT.
        assertEquals(guestOpenId, value(login, "OPEN_ID"));
        assertEquals(email, value(login, "ACCOUNT"));
        tap(page, R.id.btn_mts_to_do);
        assertTrue(page.isFinishing());
    }

    @Test
    public void registerWithoutTheGuestOfThisDevice() {
        String email = email();
        FoundationActivity page = registerOnGuestDevice(email);
        // Skipping the guest goes straight to the verify page, and the only mail is of kind
        // register.
        tap(page, R.id.btn_mts_register_without_guest);
        assertEquals(email, text(page, R.id.tv_mts_email_address));
        assertEquals("register", mails(email).get(0).getAsJsonObject().get("kind").getAsString());
    }

    // ---------- 6. forgot password ----------

    @Test
    public void forgotPasswordSetsTheMailedOne() {
        String email = verifiedAccount("secret1");
        startGame();
        FoundationActivity page = emailLoginPage();
        tap(page, R.id.tv_mts_to_forget_psw);
        waitFor(page, R.id.btn_mts_register_and_login);
        // The new password is typed on the forgot page, but it takes effect only once the mailed
        // link is opened.
        submit(page, email, "newpass2");
        Dialog notice = tapDialog(R.id.btn_mts_to_do);
        assertEquals("We have sent a mail to " + email + ". Open the link in it to set your new password.",
                ((TextView) notice.findViewById(R.id.tv_mts_content)).getText().toString());
        waitFor(page, R.id.btn_mts_login);

        openLastMail(email);
        // With the link opened, the old password fails and the new one logs in.
        emailLogin(page, email, "secret1");
        waitForMessage("Wrong password");
        emailLogin(page, email, "newpass2");
        waitForEvent("LOGIN_SUCCESS");
    }

    // ---------- 7. user center ----------

    @Test
    public void userCenterChangesThePasswordOfAnEmailAccount() {
        String email = verifiedAccount("secret1");
        startGame();
        emailLogin(emailLoginPage(), email, "secret1");
        waitForEvent("LOGIN_SUCCESS");
        FoundationActivity center = openSdkPage(sdk::userCenter);
        assertEquals(email, text(center, R.id.tv_mts_account));
        assertFalse(find(center, R.id.btn_mts_bind_email).isShown());
        tap(center, R.id.btn_mts_change_psw);
        // The change-password page of a logged-in account has no account field, so submit gets
        // null for it.
        assertFalse(find(center, R.id.edt_mts_account).isShown());
        submit(center, null, "newpass2");
        tapDialog(R.id.btn_mts_to_do);
        assertTrue(center.isFinishing());
        // Index 0 is the register mail from verifiedAccount; index 1 is the change-password mail.
        assertEquals("password", mails(email).get(1).getAsJsonObject().get("kind").getAsString());
    }

    @Test
    public void changePasswordWithoutTokenLogsOut() {
        GameMainAct game = startGame();
        // A stored user with an email but no token, so the server rejects the change.
        UserHelper.getInstance().saveUser(game, new Gson().fromJson("{\"open_id\":\"x\",\"email\":\"x@example.com\"}", User.class));
        FoundationActivity center = openSdkPage(sdk::userCenter);
        tap(center, R.id.btn_mts_change_psw);
        submit(center, null, "newpass2");
        waitForMessage(center.getString(R.string.mts_token_invalid));
        // Four seconds of idling let the SDK log out after the message: the game hears
        // LOGOUT_SUCCESS and the stored user is gone.
        idle(Duration.ofSeconds(4));
        waitForEvent("LOGOUT_SUCCESS");
        assertNull(UserHelper.getInstance().getUser(game));
        assertTrue(center.isFinishing());
    }

    /** The guest's user center, on the page to bind a new email. */
    private FoundationActivity guestBindPage() {
        startGame();
        guestOpenId = value(guestLogin(openSdkPage(sdk::login)), "OPEN_ID");
        FoundationActivity center = openSdkPage(sdk::userCenter);
        // A guest's center shows the guest label and no change-password button, matching
        // UserCenterFrag's choice by email.
        assertEquals(center.getString(R.string.mts_guest_account), text(center, R.id.tv_mts_account));
        assertFalse(find(center, R.id.btn_mts_change_psw).isShown());
        tap(center, R.id.btn_mts_bind_email);
        waitFor(center, R.id.tv_mts_bind_a_exist_account);
        return center;
    }

    /** Verify page: confirmed, the game hears the refreshed account and the success page shows. */
    private static String bindConfirmed(FoundationActivity page, String email) {
        waitFor(page, R.id.btn_mts_verify_email_if_active);
        confirmMail(page, email);
        // Binds report ACCOUNT_INFO_REFRESH, not LOGIN_SUCCESS, with the email as ACCOUNT.
        String refresh = waitForEvent("ACCOUNT_INFO_REFRESH");
        assertEquals(email, value(refresh, "ACCOUNT"));
        tap(page, R.id.btn_mts_to_do);
        assertTrue(page.isFinishing());
        return refresh;
    }

    @Test
    public void guestBindsANewEmail() {
        FoundationActivity page = guestBindPage();
        String email = email();
        submit(page, email, "secret1");
        String refresh = bindConfirmed(page, email);
        assertEquals(guestOpenId, value(refresh, "OPEN_ID"));
        // The bound guest keeps its OPEN_ID and is no longer a guest.
        assertEquals("0", value(refresh, "IS_GUEST"));
    }

    @Test
    public void guestBindsAnExistingEmail() {
        String email = verifiedAccount("secret1");
        FoundationActivity page = guestBindPage();
        tap(page, R.id.tv_mts_bind_a_exist_account);
        // Binding an existing account hides the password field, so submit sends the email alone.
        waitUntil("no password field", () -> !find(page, R.id.edt_mts_pw).isShown());
        submit(page, email, null);
        assertEquals(guestOpenId, value(bindConfirmed(page, email), "OPEN_ID"));
    }

    @Test
    public void thirdPartyAccountBindsAnEmail() {
        startGame();
        signIn(loginChoice(), R.id.ll_mts_to_google_login, Activity.RESULT_OK, google("g" + System.nanoTime(), "token-b"));
        String login = waitForEvent("LOGIN_SUCCESS");
        FoundationActivity center = openSdkPage(sdk::userCenter);
        // A Google account without an email is labelled by its platform, "google".
        assertEquals("google", text(center, R.id.tv_mts_account));
        tap(center, R.id.btn_mts_bind_email);
        String email = email();
        submit(center, email, "secret1");
        String refresh = bindConfirmed(center, email);
        assertEquals(value(login, "OPEN_ID"), value(refresh, "OPEN_ID"));
        // The refresh keeps the OPEN_ID and marks the third-party binding with "1".
        assertEquals("1", value(refresh, "IS_THIRD_BINDING"));
    }

    @Test
    public void userCenterLogsOut() {
        startGame();
        String token = value(guestLogin(openSdkPage(sdk::login)), "ACCESS_TOKEN");
        FoundationActivity center = openSdkPage(sdk::userCenter);
        tap(center, R.id.btn_mts_logout);
        // The logout event carries the token the guest logged in with.
        assertEquals(token, value(waitForEvent("LOGOUT_SUCCESS"), "ACCESS_TOKEN"));
        assertTrue(center.isFinishing());
    }

    // ---------- 8. agreement links ----------

    private static void tapLink(FoundationActivity page, int textId) {
        TextView text = (TextView) waitFor(page, textId);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        startGame();
        FoundationActivity page = registerPage();
        tapLink(page, R.id.tv_mts_agree_notice_01_ver2);
        // The started intent is built into a real web page to check the title it shows and the URL
        // its WebView loads: the account base URL plus account/agreement/user.
        FullScreenWebViewAct web = Robolectric.buildActivity(FullScreenWebViewAct.class,
                nextStarted(FullScreenWebViewAct.class)).setup().get();
        assertEquals(page.getString(R.string.mts_user_agreement_href),
                ((TextView) web.findViewById(R.id.tv_mts_title_name)).getText().toString());
        assertEquals(baseUrl() + "account/agreement/user", shadowOf((WebView) web.findViewById(R.id.wv_mts_full_screen)).getLastLoadedUrl());

        tapLink(page, R.id.tv_mts_agree_notice_02_ver2);
        // The privacy link is checked by its intent extras alone: key_title_name and
        // key_webview_url.
        Intent privacy = nextStarted(FullScreenWebViewAct.class);
        assertEquals(page.getString(R.string.mts_user_privacy_href), privacy.getStringExtra("key_title_name"));
        assertEquals(baseUrl() + "account/agreement/privacy", privacy.getStringExtra("key_webview_url"));

        // Changes the live init params. With an ftp base URL, the link shows a message and starts
        // nothing.
        sdk.getmInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, "ftp://example.com/account/");
        tapLink(page, R.id.tv_mts_agree_notice_01_ver2);
        waitForMessage(page.getString(R.string.mts_agreement_href_is_wrong));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
