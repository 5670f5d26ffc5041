/*
 * Checks, under Robolectric, when the config helper reports that the announcement or the privacy
 * agreement needs the user again. Each test loads a remote config through remote, then calls the
 * state setters on the same helper and Application and checks what the two checks report after
 * each step.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigsHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigsHelper configs = ConfigsHelper.getInstance();

    /**
     * Varies only the notice, its update time and the agreement version; every other argument is
     * the same in each call, so only these three change between steps.
     */
    private void remote(String notice, long noticeUpdateTime, String agreementVersion) {
        configs.initRemoteConfigs(notice, 1, "", noticeUpdateTime, 0, "", 1, new JsonArray(),
                "", agreementVersion, "", "", 1);
    }

    @Test
    public void announceShowsForNewUpdateTimeUntilReadToday() {
        remote("<p>news</p>", 100, "1.0");
        assertTrue(configs.isNeedShowAnnounce(app));

        // Saving the update time alone is not enough: the announcement is expected to stay due
        // until setAnnounceRead is also called.
        configs.saveAnnounceUpdateTime(app);
        assertTrue("seen but not marked read today", configs.isNeedShowAnnounce(app));
        configs.setAnnounceRead(app);
        assertFalse(configs.isNeedShowAnnounce(app));

        // Same notice text, but a newer time (200 against the saved 100), so the earlier read mark
        // is expected to no longer count.
        remote("<p>news</p>", 200, "1.0");
        assertTrue("a new update time shows again", configs.isNeedShowAnnounce(app));

        // An empty notice with a new time of 300 still expects false, so an empty notice wins over
        // a changed update time.
        remote("", 300, "1.0");
        assertFalse("an empty notice never shows", configs.isNeedShowAnnounce(app));
    }

    @Test
    public void privacyAgreedOnlyForTheAgreedVersion() {
        remote("", 0, "1.0");
        assertFalse(configs.isHadAgreePrivacyProtocol(app));
        configs.setAgreePrivacyProtocol(app);
        assertTrue(configs.isHadAgreePrivacyProtocol(app));

        // Only the version changes, from 1.0 to 2.0; the agreement given to 1.0 is expected not to
        // carry over.
        remote("", 0, "2.0");
        assertFalse("a newer agreement must be agreed again", configs.isHadAgreePrivacyProtocol(app));
    }
}
