/*
 * Runs a whole StaffServiceAct session against the stub back-end. Staff actions are posted
 * straight to the server, while the activity is fed a ProblemInfo read back from it. The steps
 * are: chat history paged in by pulling down, live staff replies, sending text and a picture, and
 * finally the rating panel after the staff closes the problem, with the score written back to the
 * server.
 */
package com.velvibex.cs.ui.staffservice;

import static com.velvibex.cs.CsTestKit.click;
import static com.velvibex.cs.CsTestKit.idleUntil;
import static com.velvibex.cs.CsTestKit.item;
import static com.velvibex.cs.CsTestKit.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pelnera.neuralcloud.en.GamePlay;
import com.velvibex.cs.CsTestKit;
import com.velvibex.cs.R;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.custom.StarGradeView;
import com.velvibex.cs.repository.modle.ProblemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StaffServiceActTest {
    private CsTestKit kit;
    private StaffServiceAct act;
    private RecyclerView chat;

    @After
    public void tearDown() {
        GamePlay.waitForQuietSdk();
        kit.backend.stop();
    }

    /**
     * Binds a new holder for the position each time, so the text is read from the adapter's data,
     * not from laid-out rows.
     */
    private String text(int position) {
        return ((TextView) item(chat, position).findViewById(R.id.tv_mts_cs_chat_text)).getText().toString();
    }

    private int count() {
        return chat.getAdapter().getItemCount();
    }

    /** The player pulls the chat down. */
    private void pullDown() throws ReflectiveOperationException {
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it by
        // reflection does what a pull gesture would, without any touch handling.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout srl = act.findViewById(R.id.srl_mts_cs_staff_service_content);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    /**
     * A single-pointer event at x, with y 5 and no meta state, sent through normal touch dispatch.
     */
    private void touchStars(StarGradeView stars, int action, float x) {
        stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
    }

    @Test
    public void chatWithStaffThenScore() throws Exception {
        kit = new CsTestKit();
        String token = CSConfig.getUserToken();
        // The problem is submitted straight to the server with a fixed happen_time, skipping the
        // submit screen.
        kit.post("cs/problem/submit", "token=" + token + "&content=Lost+my+items&happen_time=1700000000&steps=Logged+in");
        kit.post("cs/staff/accept", "problem_id=1");
        for (int i = 1; i <= 25; i++) {
            kit.post("cs/staff/reply", "problem_id=1&content=r" + i);
        }
        // The activity gets the problem exactly as the server now describes it, already accepted.
        ProblemInfo problem = new Gson().fromJson(kit.problem(), ProblemInfo.class);
        act = Robolectric.buildActivity(StaffServiceAct.class, new Intent(RuntimeEnvironment.getApplication(),
                StaffServiceAct.class).putExtra("problem_info", problem)).setup().get();
        chat = act.findViewById(R.id.rv_mts_cs_staff_service_content);

        // the newest page, newest at the bottom; pulling down brings older pages, then the problem on top
        idleUntil(() -> count() == 20);
        // The first page holds 20 messages, so it runs from r6 to r25 (25 − 20 + 1 = 6).
        assertEquals("r6", text(0));
        assertEquals("r25", text(19));
        pullDown();
        // The second pull brings the remaining five, r1 to r5, above them.
        idleUntil(() -> count() == 25);
        assertEquals("r1", text(0));
        pullDown();
        // The third pull adds the problem itself as one more item at the top.
        idleUntil(() -> count() == 26);
        assertTrue(text(0).contains("Lost my items"));

        // A reply posted while the chat is open shows up at the bottom without any action from the
        // player.
        kit.post("cs/staff/reply", "problem_id=1&content=Which+items%3F");
        idleUntil(() -> count() == 27);
        assertEquals("Which items?", text(26));

        Button send = act.findViewById(R.id.btn_mts_cs_send);
        click(send);
        assertEquals(act.getString(R.string.mts_cs_please_input_msg_text), notice());
        EditText input = act.findViewById(R.id.edt_mts_cs_send_content);
        input.setText("My sword");
        click(send);
        // After a send, the input is cleared and the message is added as the 28th item, index 27.
        idleUntil(() -> count() == 28);
        assertEquals("", input.getText().toString());
        assertEquals("My sword", text(27));

        click(act.findViewById(R.id.ll_mts_cs_upload_pic));
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        // A single picture comes back as the intent's data, not as ClipData.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(CsTestKit.pickedPic("c.png")));
        idleUntil(() -> count() == 29);
        assertEquals(View.VISIBLE, item(chat, 28).findViewById(R.id.iv_mts_cs_chat_img).getVisibility());

        // the staff closes: rating panel; 3 stars, confirmed: score saved, notice, back, problem closed
        kit.post("cs/staff/close", "problem_id=1");
        View evaluate = act.findViewById(R.id.layout_mts_cs_staff_service_evaluate);
        // Waits for layout too, since the star touch positions are worked out from the view's
        // width.
        idleUntil(() -> evaluate.getVisibility() == View.VISIBLE && evaluate.getWidth() > 0);
        // Once the problem is closed, the send bar is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.layout_mts_cs_staff_service_send).getVisibility());
        StarGradeView stars = act.findViewById(R.id.stars_comment_score_show);
        // A touch at half the width gives a score of 3, as the confirm text checks.
        touchStars(stars, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.5f);
        touchStars(stars, MotionEvent.ACTION_UP, stars.getWidth() * 0.5f);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.mts_cs_click_sure_submit_score, "3"),
                ((TextView) confirm.findViewById(R.id.tv_mts_two_btn_content)).getText().toString());
        click(confirm.findViewById(R.id.btn_mts_two_btn_right));
        idleUntil(() -> act.getString(R.string.mts_cs_evaluate_complete).equals(notice()));
        idleUntil(act::isFinishing);
        // The score is saved asynchronously, so the server is polled for status 4; the lambda
        // cannot throw IOException, so it is rethrown as an AssertionError.
        idleUntil(() -> {
            try {
                return kit.problem().get("status").getAsInt() == 4;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(3, kit.problem().get("score").getAsInt());
    }
}
