/*
 * Plays the user center's customer-service entry after a guest login. The first tap must give
 * CSConfig the login token and the test server's cs URL, then open IssuesSubmitAct with no
 * problem. After a problem is posted to the server, the next tap must open the screen on that
 * problem.
 */
package com.pelnera.neuralcloud.en;

import static com.pelnera.neuralcloud.en.GamePlay.click;
import static com.pelnera.neuralcloud.en.GamePlay.nextStarted;
import static com.pelnera.neuralcloud.en.GamePlay.openSdkPage;
import static com.pelnera.neuralcloud.en.GamePlay.startGame;
import static com.pelnera.neuralcloud.en.GamePlay.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The user center's customer-service entry hands the SDK's cs servers and the user to the cs module.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceEntryTest {
    /**
     * Nothing this test started may answer into the next one.
     */
    @After
    public void quietSdk() {
        GamePlay.waitForQuietSdk();
    }


    @Test
    public void userCenterOpensCustomerServiceOrTheOpenProblem() {
        startGame();
        String token = SdkJobsTest.value(SdkJobsTest.guestLogin(openSdkPage(InterfaceImpl.getInstance()::login)), "ACCESS_TOKEN");
        FoundationActivity userCenter = openSdkPage(InterfaceImpl.getInstance()::userCenter);
        waitForView(userCenter, R.id.ll_mts_to_customer_service);

        click(userCenter, R.id.ll_mts_to_customer_service);
        // No problem is open yet, so the intent carries no problem_info extra.
        assertNull(nextStarted(IssuesSubmitAct.class).getSerializableExtra("problem_info"));
        assertEquals(token, CSConfig.getUserToken());
        assertEquals(GamePlay.baseUrl() + "cs/", CSConfig.getCsBaseUrl());

        // Posts the problem straight to the server under the guest's token.
        GamePlay.post("cs/problem/submit", "token=" + token + "&content=lost+items&happen_time=1&steps=none");
        // A second of idling before the same entry is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(userCenter, R.id.ll_mts_to_customer_service);
        Intent reopen = nextStarted(IssuesSubmitAct.class);
        // Status 0 falls in toCustomerService's status <= 1 case, so the problem travels in the
        // intent.
        assertEquals(0, ((ProblemInfo) reopen.getSerializableExtra("problem_info")).getStatus());
    }
}
