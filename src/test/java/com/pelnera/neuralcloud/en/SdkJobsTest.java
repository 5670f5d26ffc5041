/*
 * Tests the SDK's core flows by calling the InterfaceImpl singleton directly, as the example game
 * does, and checking the callbacks the game logs. The flows covered are init, announcement and
 * guest, auto and refused login, logout and account switch, exit, language, permissions, and the
 * game-resource and collect calls. Tests begin from GamePlay.startGame or from their own launch;
 * guestLogin and value are shared with PayAndReviewJobsTest. Offline tests cut the network in
 * launchOffline and restore it from the fields that method fills. The @After hook waits up to 30 s
 * for background work to end.
 */
package com.pelnera.neuralcloud.en;

import static com.pelnera.neuralcloud.en.GamePlay.allowNextClick;
import static com.pelnera.neuralcloud.en.GamePlay.baseUrl;
import static com.pelnera.neuralcloud.en.GamePlay.clearEvents;
import static com.pelnera.neuralcloud.en.GamePlay.click;
import static com.pelnera.neuralcloud.en.GamePlay.lastEvent;
import static com.pelnera.neuralcloud.en.GamePlay.nextStarted;
import static com.pelnera.neuralcloud.en.GamePlay.openSdkPage;
import static com.pelnera.neuralcloud.en.GamePlay.startGame;
import static com.pelnera.neuralcloud.en.GamePlay.waitForEvent;
import static com.pelnera.neuralcloud.en.GamePlay.waitForView;
import static com.pelnera.neuralcloud.en.GamePlay.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.auto.AutoLoginFrag;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's core jobs, driven through InterfaceImpl as the example game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Nothing this test started may answer into the next one.
     */
    @After
    public void quietSdk() {
        GamePlay.waitForQuietSdk();
    }

    /**
     * This is the same instance in every test; launchGame and resetSdk clear the flags an earlier
     * test left in it.
     */
    private final InterfaceImpl sdk = InterfaceImpl.getInstance();

    /**
     * From the login choice (or the announcement before it), as this device's guest.
     */
    static String guestLogin(FoundationActivity page) {
        // Clearing first makes sure the LOGIN_SUCCESS returned below comes from this login.
        clearEvents();
        // The page may open on the announcement or go straight to the login choice, so the wait
        // accepts either view.
        waitUntil("login page", () -> page.findViewById(R.id.btn_mts_announce_make_sure) != null
                || page.findViewById(R.id.tv_mts_to_guest_login) != null);
        if (page.findViewById(R.id.btn_mts_announce_make_sure) != null) {
            click(page, R.id.btn_mts_announce_make_sure);
        }
        // waitForView also needs the view to be shown, not just present in the layout.
        waitForView(page, R.id.tv_mts_to_guest_login);
        click(page, R.id.tv_mts_to_guest_login);
        waitForView(page, R.id.btn_mts_attention_make_sure);
        click(page, R.id.btn_mts_attention_make_sure);
        return waitForEvent("LOGIN_SUCCESS");
    }

    static String value(String event, String field) {
        // Example: for "LOGIN_SUCCESS {OPEN_ID=42, IS_GUEST=1}" and OPEN_ID, start points just
        // past "OPEN_ID=" and ends at the next comma, giving "42". IS_GUEST has no comma after it,
        // so it ends at '}' and gives "1". A value that holds a comma is cut at that comma.
        int start = event.indexOf(field + "=") + field.length() + 1;
        int end = event.indexOf(',', start) < 0 ? event.indexOf('}', start) : event.indexOf(',', start);
        return event.substring(start, end);
    }

    @Test
    public void initAfterPrivacyAgreement() {
        startGame();
        String init = lastEvent("INIT_SUCCESS");
        // A UUID has 36 characters: 32 hex digits and 4 hyphens.
        assertTrue(init, value(init, "UUID").matches("[0-9a-f-]{36}"));
        assertFalse(value(init, "MAC").isEmpty());
    }

    @Test
    public void initWithoutGameNameOffersRetryAndFails() {
        GamePlay.resetSdk();
        // A plain Activity with only a channel id and a base URL: the params are built here by
        // hand, without a game name.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayMap<MTSInitParamKey, String> params = new ArrayMap<>();
        params.put(MTSInitParamKey.GAME_CHANNEL_ID, "1");
        params.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, baseUrl() + "account/");
        List<MTSCallBackEventType> events = new ArrayList<>();
        sdk.init(game, params, (type, data) -> events.add(type));

        // No wait comes before this check, so the INIT_FAIL was delivered during the init call
        // itself.
        assertEquals(List.of(MTSCallBackEventType.INIT_FAIL), events);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry instanceof OneBtnNoticeSmallBtnDialog && retry.isShowing());
    }

    @Test
    public void gameClosedWhileConfigsLoadShowsNoLoading() throws IOException {
        // Port 0 picks a free port on loopback. The socket accepts connections but never answers,
        // so a request to it hangs.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            GamePlay.resetSdk();
            Intent game = GamePlay.gameIntent().putExtra(GameMainAct.EXTRA_SERVER_BASE_URL, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            openAndCloseGame(game);
            // the client now points at the server that never answers; the next game closes while it waits
            ApiClientAccount.getInstance().reInit();
            openAndCloseGame(game);
            // Advancing the looper 2 s gives a delayed loading dialog time to appear before the
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Dialog shown = ShadowDialog.getLatestDialog();
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        } finally {
            // The finally block also runs when the assertion fails, putting the account client
            // back on the shared back end for later tests.
            openAndCloseGame(GamePlay.gameIntent());
            ApiClientAccount.getInstance().reInit();
        }
    }

    private static void openAndCloseGame(Intent game) {
        // Drives the game through its whole lifecycle, up to destroy.
        Robolectric.buildActivity(GameMainAct.class, game).setup().pause().stop().destroy();
    }

    @Test
    public void loginShowsNewAnnouncementThenChoiceOrAutoLogin() {
        startGame();
        FoundationActivity page = openSdkPage(sdk::login);
        waitForView(page, R.id.btn_mts_announce_make_sure);
        // The announcement reaches the WebView as HTML data, which must contain the announcement
        // text the configs hold.
        String shown = shadowOf((WebView) page.findViewById(R.id.wv_mts_announce_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains(ConfigsHelper.getInstance().getAnnounce()));
        // This ticks "no notice today" before the guest login; the second login below must then
        // reach AutoLoginFrag.
        click(page, R.id.ll_mts_to_click_today_no_notice);
        guestLogin(page);

        FoundationActivity again = openSdkPage(sdk::login);
        waitUntil("auto login", () -> again.fragBackTool.getCurrentShowFragment() instanceof AutoLoginFrag);
    }

    @Test
    public void guestLoginKeepsTheDevicesGuest() {
        startGame();
        String first = guestLogin(openSdkPage(sdk::login));
        assertEquals("1", value(first, "IS_GUEST"));

        // logout follows the login within 1 s and would otherwise be dropped.
        allowNextClick();
        sdk.logout();
        String second = guestLogin(openSdkPage(sdk::login));
        // Logging in as guest again gives the same OPEN_ID, so the device's guest is reused rather
        // than created anew.
        assertEquals(value(first, "OPEN_ID"), value(second, "OPEN_ID"));
    }

    @Test
    public void autoLoginWithSavedTokenOrBackToChoice() {
        GameMainAct game = startGame();
        String guest = guestLogin(openSdkPage(sdk::login));
        clearEvents();
        FoundationActivity auto = openSdkPage(sdk::login);
        click(auto, R.id.btn_mts_announce_make_sure);
        // The auto-login after the announcement logs in the same guest as before.
        assertEquals(value(guest, "OPEN_ID"), value(waitForEvent("LOGIN_SUCCESS"), "OPEN_ID"));

        // Replaces the saved user with one whose token the back end refuses; the login must then
        // fall back to the login choice.
        UserHelper.getInstance().saveUser(game, new Gson().fromJson(
                "{\"open_id\":\"x\",\"token\":\"refused-token\"}", User.class));
        FoundationActivity refused = openSdkPage(sdk::login);
        click(refused, R.id.btn_mts_announce_make_sure);
        waitForView(refused, R.id.tv_mts_to_guest_login);
    }

    @Test
    public void logoutAndAccountSwitch() {
        GameMainAct game = startGame();
        String token = value(guestLogin(openSdkPage(sdk::login)), "ACCESS_TOKEN");
        allowNextClick();
        sdk.logout();
        assertEquals(token, value(waitForEvent("LOGOUT_SUCCESS"), "ACCESS_TOKEN"));
        // Logout reports the token of the user who left and removes that user from storage.
        assertNull(UserHelper.getInstance().getUser(game));

        String again = value(guestLogin(openSdkPage(sdk::login)), "ACCESS_TOKEN");
        clearEvents();
        allowNextClick();
        sdk.accountSwitch();
        assertEquals(again, value(waitForEvent("LOGOUT_SUCCESS"), "ACCESS_TOKEN"));
        // accountSwitch logs out and then starts the SDK page; following it consumes that started
        // activity.
        GamePlay.follow(FoundationActivity.class);
    }

    @Test
    public void exitLetsTheNextInitSuccessReachTheGame() {
        startGame();
        clearEvents();
        // A second game runs init again, but INIT_SUCCESS reaches the game only once, so nothing
        // is logged after the clear.
        Robolectric.buildActivity(GameMainAct.class, GamePlay.gameIntent()).setup();
        waitUntil("second init", sdk::isInitSuccess);
        assertNull("INIT_SUCCESS reaches the game once", lastEvent("INIT_SUCCESS"));

        // After exitGame, the next game launch gets INIT_SUCCESS again.
        sdk.exitGame();
        waitForEvent("EXIT_SELF_SHOW_DIALOG");
        Robolectric.buildActivity(GameMainAct.class, GamePlay.gameIntent()).setup();
        waitForEvent("INIT_SUCCESS");
    }

    @Test
    public void changeLanguageShowsSdkPagesInIt() {
        GameMainAct game = startGame();
        sdk.changeSDKLanguage("ja");
        FoundationActivity page = openSdkPage(sdk::login);
        // The SDK page's resources use Japanese, and the configs store "ja" as the language code.
        assertEquals("ja", page.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ja", ConfigsHelper.getInstance().getLanguageCode(game));
    }

    @Test
    public void permissionsGrantedOrRefused() {
        GameMainAct game = startGame();
        // With CAMERA already granted, the request reports PERMISSION_ALL_SUCCESS.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sdk.requestPermissions(new String[]{Manifest.permission.CAMERA}, false);
        waitForEvent("PERMISSION_ALL_SUCCESS");

        sdk.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, false);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Robolectric does not answer permission requests, so the test answers the last request
        // itself with a single denial.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        String fail = waitForEvent("PERMISSION_PART_FAIL");
        assertTrue(fail, fail.contains("PERMISSION_SUCCESS_ARR=[\"android.permission.CAMERA\"]"));
        assertTrue(fail, fail.contains("PERMISSION_FAILED_ARR=[\"android.permission.RECORD_AUDIO\"]"));
    }

    /**
     * The connectivity manager and the real network, kept so an offline test can bring the network
     * back.
     */
    private ConnectivityManager connectivityManager;
    private NetworkInfo network;

    /**
     * The game started with the network off, so the SDK can't load its configs.
     */
    private ActivityController<GameMainAct> launchOffline() {
        GamePlay.resetSdk();
        ActivityController<GameMainAct> game = Robolectric.buildActivity(GameMainAct.class, GamePlay.gameIntent());
        // get() creates the activity before setup runs onCreate, so the network is cut before the
        // game starts the SDK.
        connectivityManager = game.get().getSystemService(ConnectivityManager.class);
        network = connectivityManager.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        return game.setup();
    }

    @Test
    public void gameResUrlsOnlyAfterInit() {
        GamePlay.agreePrivacy(launchOffline().get());
        waitForEvent("INIT_FAIL");
        // Init failed, so the resource-URL call fails too.
        sdk.getGameResUrls("1");
        waitForEvent("GET_GAME_RES_URLS_FAIL");

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        GamePlay.launchGame();
        waitForEvent("INIT_SUCCESS");
        sdk.getGameResUrls("1");
        // Both URLs carry game channel id 1 and type id 1.
        assertTrue(waitForEvent("GET_GAME_RES_URLS_SUCCESS").contains(
                "{\"news\":\"https://cdn.example.com/sample_game/news.html?game_channel_id=1&type_id=1\","
                        + "\"faq\":\"https://cdn.example.com/sample_game/faq.html?game_channel_id=1&type_id=1\"}"));
    }

    @Test
    public void collectResAndTheAuditSwitch() {
        GameMainAct game = startGame();
        sdk.getCollectRes("1");
        String collect = waitForEvent("GET_COLLECT_RES_SUCCESS");
        // Channel 1 is not under audit: is_audit is 0 and no urls are returned.
        assertTrue(collect, collect.contains("\"is_audit\":0") && !collect.contains("urls"));

        ArrayMap<MTSInitParamKey, String> audit = new ArrayMap<>(sdk.getmInitParams());
        audit.put(MTSInitParamKey.GAME_CHANNEL_ID, "2");
        audit.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, baseUrl().replace("127.0.0.1", "localhost") + "account/");
        List<String> events = new ArrayList<>();
        // This init's callbacks go to the test's own list, not to the game's log.
        sdk.init(game, audit, (type, data) -> events.add(type + " " + data));
        waitUntil("audit init", sdk::isInitSuccess);
        sdk.getCollectRes("1");
        waitUntil("audit collect", () -> events.stream().anyMatch(e -> e.startsWith("GET_COLLECT_RES_SUCCESS")));
        assertEquals(baseUrl() + "account/", sdk.getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));
    }

    @Test
    public void agreementCallRetriesInitAndNewIntentReopensPrivacy() {
        ActivityController<GameMainAct> game = launchOffline();
        nextStarted(UserPrivacyProtocolActVer2.class);
        // The new intent makes the SDK open the privacy page again; agreePrivacy's nextStarted
        // needs that second page, since the first was consumed above.
        game.newIntent(new Intent());
        GamePlay.agreePrivacy(game.get());
        waitForEvent("INIT_FAIL");

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        allowNextClick();
        // With the network back, userAgreement retries the init that failed offline.
        sdk.userAgreement();
        waitForEvent("INIT_SUCCESS");
    }
}
