/*
 * Plays the example game's first screens under Robolectric as a user would, saving a PNG of each
 * screen under target/screenshots/ and printing the SDK callbacks the game logged. It launches the
 * game and agrees on the privacy page the SDK opened, then hands that page's result back to the
 * game and waits for INIT_SUCCESS. Next it taps the game's Login button and walks the SDK page
 * through the announcement, the login choice and the guest page until LOGIN_SUCCESS. Each wait
 * relies on the click before it, so the steps only work in this order.
 */
package com.pelnera.neuralcloud.en;

import static com.pelnera.neuralcloud.en.GamePlay.click;
import static com.pelnera.neuralcloud.en.GamePlay.follow;
import static com.pelnera.neuralcloud.en.GamePlay.nextStarted;
import static com.pelnera.neuralcloud.en.GamePlay.screenshot;
import static com.pelnera.neuralcloud.en.GamePlay.waitForEvent;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the example game under Robolectric against the back-end stand-in. It plays
 * the user on the first screens, prints each SDK callback the game receives and saves a PNG of each
 * screen under target/screenshots/. Not part of the test run: run it with -Dtest=ExampleGameStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameStart {

    @Test
    public void start() {
        // baseUrl starts the shared back end on its first call, so this line also makes sure the
        // game's requests have somewhere to go.
        System.out.println("back-end stand-in at " + GamePlay.baseUrl());
        GameMainAct game = GamePlay.launchGame();
        screenshot(game, "01-game");
        // Robolectric only records the activities an app starts, so the privacy page is built by
        // hand from the intent the game started.
        Intent privacyIntent = nextStarted(UserPrivacyProtocolActVer2.class);
        UserPrivacyProtocolActVer2 privacy = Robolectric.buildActivity(UserPrivacyProtocolActVer2.class, privacyIntent).setup().get();
        screenshot(privacy, "02-privacy");
        click(privacy, R.id.btn_mts_privacy_agree);
        // Without this result the game never learns of the agreement and INIT_SUCCESS never
        // arrives, so waitForEvent fails after 15 s.
        shadowOf(game).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
        waitForEvent("INIT_SUCCESS");

        gameButton(game, "Login").performClick();
        FoundationActivity sdkPage = follow(FoundationActivity.class);
        screenshot(sdkPage, "03-announcement");
        click(sdkPage, R.id.btn_mts_announce_make_sure);
        // The login choice replaces the announcement inside the same FoundationActivity, so the
        // test polls for its view instead of following a new activity.
        GamePlay.waitUntil("login choice", () -> sdkPage.findViewById(R.id.tv_mts_to_guest_login) != null);
        screenshot(sdkPage, "04-login-choice");
        click(sdkPage, R.id.tv_mts_to_guest_login);
        GamePlay.waitUntil("guest page", () -> sdkPage.findViewById(R.id.btn_mts_attention_make_sure) != null);
        screenshot(sdkPage, "05-guest-login");
        click(sdkPage, R.id.btn_mts_attention_make_sure);
        waitForEvent("LOGIN_SUCCESS");
        screenshot(game, "06-game-logged-in");

        // Each printed line is one logged callback, such as "LOGIN_SUCCESS {OPEN_ID=..., ...}".
        System.out.println("SDK callbacks the game received:");
        GamePlay.events().forEach(event -> System.out.println("  " + event));
        System.out.println("screenshots in target/screenshots/");
    }

    private static Button gameButton(GameMainAct game, String text) {
        // The game's buttons are taken to be direct children of the first child of the content
        // view's first child; another nesting throws ClassCastException or finds nothing. The
        // label must match exactly: "Login" finds no button labelled "Log in", and the loop then
        // ends in the AssertionError.
        ViewGroup page = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        page = (ViewGroup) page.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no game button " + text);
    }
}
