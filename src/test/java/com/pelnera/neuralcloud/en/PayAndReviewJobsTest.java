/*
 * Tests the SDK's pay and app-review flows by tapping the example game's buttons and reading the
 * callbacks the game logged. Most tests start the game through GamePlay, log in as this device's
 * guest with SdkJobsTest.guestLogin and clear the log, so waitForEvent, lastEvent and count see
 * only what the tap caused. BillingClient.isPaidForTest decides whether a Pay tap ends in
 * PAY_SUCCESS or PAY_FAIL. The @After hook waits for the SDK to go quiet and then clears that
 * static flag, so neither a late answer nor the flag carries into the next test.
 */
package com.pelnera.neuralcloud.en;

import static com.pelnera.neuralcloud.en.GamePlay.clearEvents;
import static com.pelnera.neuralcloud.en.GamePlay.click;
import static com.pelnera.neuralcloud.en.GamePlay.events;
import static com.pelnera.neuralcloud.en.GamePlay.lastEvent;
import static com.pelnera.neuralcloud.en.GamePlay.openSdkPage;
import static com.pelnera.neuralcloud.en.GamePlay.startGame;
import static com.pelnera.neuralcloud.en.GamePlay.waitForEvent;
import static com.pelnera.neuralcloud.en.SdkJobsTest.guestLogin;
import static com.pelnera.neuralcloud.en.SdkJobsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.config.enums.PayParamsKey;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Pay and app review, driven from the example game's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAndReviewJobsTest {
    @After
    public void quietAndUnpaid() {
        // The SDK has to be quiet before the flag is cleared, because a request still running
        // could read it.
        GamePlay.waitForQuietSdk();
        BillingClient.isPaidForTest = false;
    }

    /**
     * Taps the game's button with this text, past the SDK's 1 s repeat filter.
     */
    private static void tap(GameMainAct game, String text) {
        // The SDK drops any call that comes within 1 s of the one before, and test taps come much
        // faster than that.
        GamePlay.allowNextClick();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, and
        // only the first match is tapped; when nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static GameMainAct loggedIn() {
        GameMainAct game = startGame();
        // openSdkPage returns the FoundationActivity that the Login tap started, and guestLogin
        // then drives it to LOGIN_SUCCESS.
        guestLogin(openSdkPage(() -> tap(game, "Login")));
        clearEvents();
        return game;
    }

    private static long count(String type) {
        // The trailing space keeps a type from matching a longer one: "PAY_SUCCESS" matches
        // "PAY_SUCCESS {...}" but not "PAY_SUCCESS_X {...}".
        return events().stream().filter(e -> e.startsWith(type + " ")).count();
    }

    private static String msgShown() {
        // Reads the message of the latest dialog and throws NullPointerException if no dialog was
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mts_msg_01)).getText().toString();
    }

    @Test
    public void payUnpaidFailsWithThePlatformOrder() {
        GameMainAct game = loggedIn();
        tap(game, "Pay");
        // The order ids the back end hands out are "PO" followed by eight digits, for example
        // PO12345678.
        assertTrue(value(waitForEvent("PAY_FAIL"), "PLAT_ORDER_ID").matches("PO\\d{8}"));
        assertEquals(game.getString(R.string.mts_pay_fail), msgShown());
        assertNull(lastEvent("PAY_SUCCESS"));
    }

    @Test
    public void payPaidIsVerifiedAndSucceedsOnce() {
        BillingClient.isPaidForTest = true;
        GameMainAct game = loggedIn();
        tap(game, "Pay");
        assertTrue(value(waitForEvent("PAY_SUCCESS"), "PLAT_ORDER_ID").matches("PO\\d{8}"));

        // A login delivers the purchases the store still holds: this one reached the game already.
        FoundationActivity auto = openSdkPage(() -> tap(game, "Login"));
        // This login ends through auto-login after the announcement, and it delivers the purchases
        // the store still holds.
        click(auto, R.id.btn_mts_announce_make_sure);
        waitForEvent("LOGIN_SUCCESS");
        // With the flag off the next Pay fails. Its PAY_FAIL gives the login time to report the
        // held purchase before the count, and a count of 1 shows it was not reported twice.
        BillingClient.isPaidForTest = false;
        tap(game, "Pay");
        waitForEvent("PAY_FAIL");
        assertEquals(1, count("PAY_SUCCESS"));
    }

    @Test
    public void payNeedsALoggedInUser() {
        GameMainAct game = startGame();
        clearEvents();
        tap(game, "Pay");
        // With no user logged in, the SDK fails the pay with empty data and no order id.
        assertEquals("PAY_FAIL {}", waitForEvent("PAY_FAIL"));
        assertEquals(game.getString(R.string.mts_pay_need_login), msgShown());
    }

    @Test
    public void payInJapaneseAsksTheBirthdayOnce() {
        GameMainAct game = loggedIn();
        // In Japanese, Pay first opens an SDK page that asks for the birthday.
        InterfaceImpl.getInstance().changeSDKLanguage("ja");
        FoundationActivity page = openSdkPage(() -> tap(game, "Pay"));
        assertEquals("com.pelnera.neuralcloud.en.gem60", page.getPayParams().get(PayParamsKey.PRODUCT_ID));
        // Backing out of the birthday page cancels the pay with empty data and finishes the page.
        page.onBackPressed();
        assertEquals("PAY_FAIL {}", waitForEvent("PAY_FAIL"));
        assertTrue(page.isFinishing());

        clearEvents();
        // No birthday was given before, so the SDK asks for it again.
        FoundationActivity again = openSdkPage(() -> tap(game, "Pay"));
        ((EditText) again.findViewById(R.id.edt_mts_birth_year)).setText("1995");
        ((EditText) again.findViewById(R.id.edt_mts_birth_month)).setText("7");
        // Once confirmed, the page finishes and the pay goes on to an order; the flag is off, so
        // that order fails.
        click(again, R.id.btn_mts_birthday_make_sure);
        assertTrue(again.isFinishing());
        assertTrue(value(waitForEvent("PAY_FAIL"), "PLAT_ORDER_ID").matches("PO\\d{8}"));

        clearEvents();
        tap(game, "Pay");
        waitForEvent("PAY_FAIL");
        // The third Pay starts no activity, which shows the birthday is asked for only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void appReviewAnswersReachTheGameOnce() {
        // App review needs no login, so the game is only started.
        GameMainAct game = startGame();
        FoundationActivity page = openSdkPage(() -> tap(game, "Review"));
        click(page, R.id.btn_mts_app_review_like);
        // The second click comes after the page already took the first answer, and only one
        // appReview event is logged.
        click(page, R.id.btn_mts_app_review_not_like);
        assertEquals("appReview choice isLike = true", lastEvent("appReview"));
        assertEquals(1, count("appReview"));
        assertTrue(page.isFinishing());
        // Liking the game opens the store's market URI for the game's package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.pelnera.neuralcloud.en", store.getDataString());

        FoundationActivity second = openSdkPage(() -> tap(game, "Review"));
        click(second, R.id.btn_mts_app_review_not_like);
        assertEquals("appReview choice isLike = false", lastEvent("appReview"));
        assertTrue(second.isFinishing());
        // Not liking finishes the page without opening the store.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
