/*
 * Checks what LoadingDialog does when it times out: it closes itself, and the latest dialog then
 * shows a message, either the network-check string or the message given to the constructor.
 */
package com.velvibex.baselib.view.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velvibex.overseas.micasdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs the clock 100 ms past the timeout, checks the loading dialog has closed, and returns
     * the text of the message dialog shown in its place.
     */
    private static String timedOutMsg(LoadingDialog loading, long waitMillis) {
        ShadowLooper.idleMainLooper(waitMillis + 100, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
        Dialog latest = ShadowDialog.getLatestDialog();
        return ((TextView) latest.findViewById(R.id.tv_mts_msg_01)).getText().toString();
    }

    @Test
    public void timedOutShowTellsCheckNetwork() {
        LoadingDialog loading = new LoadingDialog(act);
        // With no message given, a 2000 ms timeout falls back to the network-check string.
        loading.show(2000L);
        assertEquals(act.getString(R.string.mts_need_check_net_setting), timedOutMsg(loading, 2000L));
    }

    @Test
    public void timedOutShowTellsGivenMessage() {
        LoadingDialog loading = new LoadingDialog(act, R.style.CommonTransHalfDialog, "given");
        // show() with no argument times out after DURATION_MAX.
        loading.show();
        assertEquals("given", timedOutMsg(loading, LoadingDialog.DURATION_MAX));
    }
}
