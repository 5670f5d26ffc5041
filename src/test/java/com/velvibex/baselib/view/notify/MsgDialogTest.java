/*
 * Checks how MsgDialog maps its string arguments onto message rows, how an empty first message is
 * handled, and its auto-cancel timer.
 */
package com.velvibex.baselib.view.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velvibex.overseas.micasdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MsgDialogTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * True when the view with this id is VISIBLE; it fails with a NullPointerException if the id
     * is not in the dialog's layout.
     */
    private static boolean shown(MsgDialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MsgDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFollowArguments() {
        // Five arguments fill every row: the message, the two-part second row, and rows three and
        // four.
        MsgDialog d = new MsgDialog(act).show("m1", "a", "b", "m3", "m4");
        assertTrue(shown(d, R.id.ll_mts_msg_02) && shown(d, R.id.tv_mts_msg_03) && shown(d, R.id.tv_mts_msg_04));
        assertEquals("a", text(d, R.id.tv_mts_msg_02_01));

        // An empty third argument hides the whole second row even though the second is "a"; with
        // no fifth argument, row four is hidden.
        d.show("m1", "a", "", "m3");
        assertFalse(shown(d, R.id.ll_mts_msg_02));
        assertTrue(shown(d, R.id.tv_mts_msg_03));
        assertFalse(shown(d, R.id.tv_mts_msg_04));

        // With only two arguments, the second one goes to row three, not to the second row.
        d.show("m1", "second");
        assertEquals("second", text(d, R.id.tv_mts_msg_03));
        assertFalse(shown(d, R.id.ll_mts_msg_02));
    }

    @Test
    public void emptyMessageRules() {
        // An empty message on a dialog that is not showing does not open it.
        assertFalse(new MsgDialog(act).show("").isShowing());

        MsgDialog d = new MsgDialog(act).show("kept");
        // An empty message on a dialog already showing leaves it open with its old text, and the
        // other arguments are ignored.
        d.show("", "a", "b", "c", "d");
        assertTrue(d.isShowing());
        assertEquals("kept", text(d, R.id.tv_mts_msg_01));
    }

    @Test
    public void timerCancelsAfterDuration() {
        AtomicBoolean cancelled = new AtomicBoolean();
        // The duration is set before show, so that call starts the timer.
        MsgDialog d = new MsgDialog(act).setDurationMillis(3000).show("hi");
        d.setOnCancelListener(dialog -> cancelled.set(true));
        // After 2.5 s the dialog is still up; by 3.5 s the 3000 ms timer has cancelled it, which
        // also fires the cancel listener.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(d.isShowing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(d.isShowing());
        assertTrue(cancelled.get());
    }
}
