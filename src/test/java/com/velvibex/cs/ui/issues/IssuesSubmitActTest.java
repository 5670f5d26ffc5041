/*
 * Drives IssuesSubmitAct against the stub back-end that CsTestKit starts: the form checks fields
 * in turn, the date and time pickers, picture picking with compression and its cap, and
 * submission. After submitting, the server-side accept or refuse from the staff decides whether
 * the activity opens the chat or shows a notice and closes. The pickers are dialog fragments found
 * by tag, so they can also be checked after the activity is recreated.
 */
package com.velvibex.cs.ui.issues;

import static com.velvibex.cs.CsTestKit.click;
import static com.velvibex.cs.CsTestKit.idleUntil;
import static com.velvibex.cs.CsTestKit.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelnera.neuralcloud.en.GamePlay;
import com.velvibex.cs.CsTestKit;
import com.velvibex.cs.R;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IssuesSubmitActTest {
    private CsTestKit kit;
    private ActivityController<IssuesSubmitAct> controller;
    private IssuesSubmitAct act;

    /**
     * The kit starts the back-end and signs in before the activity is built, so CSConfig holds the
     * URLs and token when onCreate runs.
     */
    @Before
    public void setUp() throws Exception {
        kit = new CsTestKit();
        controller = Robolectric.buildActivity(IssuesSubmitAct.class).setup();
        act = controller.get();
    }

    /**
     * Waits for SDK work in flight to finish before stopping the back-end, so no late request hits
     * a stopped server.
     */
    @After
    public void tearDown() {
        GamePlay.waitForQuietSdk();
        kit.backend.stop();
    }

    /** The dialog of the picker fragment with this tag. */
    private Dialog picker(String tag) {
        // The fragment is found by tag; if it is missing, this throws a NullPointerException
        // rather than returning null.
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps a picker's button and waits for its fragment. */
    private Dialog openPicker(int buttonId, String tag) {
        click(act.findViewById(buttonId));
        // Fragment commits run on the main looper, so the fragment only appears after idling.
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return picker(tag);
    }

    private void pickDateTime() {
        DatePickerDialog date = (DatePickerDialog) openPicker(R.id.btn_mts_cs_choice_date, "issuesDatePicker");
        // DatePicker months are zero-based, so 4 is May.
        date.updateDate(2024, 4, 20);
        // Calls the positive-button handler directly, the same path a tap on OK takes.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) openPicker(R.id.btn_mts_cs_choice_time, "issuesTimePicker");
        time.updateTime(9, 5);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
    }

    private void submit() {
        click(act.findViewById(R.id.btn_mts_cs_submit));
    }

    @Test
    public void submitThenStaffAcceptsOpensChat() throws Exception {
        // The checks run in order: content, then date and time, then steps; each submit shows the
        // first one that fails.
        submit();
        assertEquals(act.getString(R.string.mts_cs_please_input_problem), notice());

        EditText content = act.findViewById(R.id.edt_mts_cs_issues_content);
        // Typing 1000 characters stops at 999, and the limit notice names 999.
        content.setText("x".repeat(1000));
        assertEquals(999, content.length());
        assertEquals(act.getString(R.string.mts_cs_issues_content_input_limit, 999), notice());
        submit();
        assertEquals(act.getString(R.string.mts_cs_submit_issues_time_null_notice), notice());

        pickDateTime();
        submit();
        assertEquals(act.getString(R.string.mts_cs_submit_issues_step_null_notice), notice());
        ((EditText) act.findViewById(R.id.edt_mts_cs_issues_step)).setText("Opened the shop");

        // two pictures from the system picker: compressed and shown; the first is deleted
        click(act.findViewById(R.id.ll_mts_cs_upload_pics));
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        ClipData clip = new ClipData("pics", new String[]{"image/png"}, new ClipData.Item(CsTestKit.pickedPic("a.png")));
        clip.addItem(new ClipData.Item(CsTestKit.pickedPic("b.png")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The result carries two content Uris in ClipData; CsTestKit's provider resolves each to
        // its file path.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        RecyclerView pics = act.findViewById(R.id.rv_mts_cs_pre_upload_pics);
        // Compression runs off the main thread, so the list only reaches two items after waiting.
        idleUntil(() -> pics.getAdapter().getItemCount() == 2);
        // The delete button is found on a freshly bound holder for position 0 and removes that
        // picture from the adapter.
        CsTestKit.item(pics, 0).findViewById(R.id.iv_mts_cs_pic_del).performClick();
        assertEquals(1, pics.getAdapter().getItemCount());

        // three more picked with two slots left: only two are taken, the one kept stays
        File[] compressed = new File(CSConfig.getCsPicsFolder(act)).listFiles();
        // Three are offered when only two fit; the count of compressed files taken earlier shows
        // the third is never compressed.
        click(act.findViewById(R.id.ll_mts_cs_upload_pics));
        clip = new ClipData("pics", new String[]{"image/png"}, new ClipData.Item(CsTestKit.pickedPic("c.png")));
        clip.addItem(new ClipData.Item(CsTestKit.pickedPic("d.png")));
        clip.addItem(new ClipData.Item(CsTestKit.pickedPic("e.png")));
        picked.setClipData(clip);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The item count stops at 3 whatever happens to the third picture, so idleUntil cannot
        // wait on it; this waits for all SDK work instead.
        GamePlay.waitForQuietSdk();
        assertEquals(3, pics.getAdapter().getItemCount());
        assertEquals(compressed.length + 2, new File(CSConfig.getCsPicsFolder(act)).listFiles().length);

        submit();
        // The result overlay appears once the server has accepted the submission.
        idleUntil(() -> act.findViewById(R.id.fl_mts_cs_submit_result).getVisibility() == View.VISIBLE);
        JsonObject problem = kit.problem();
        assertEquals(999, problem.get("content").getAsString().length());
        assertEquals("Opened the shop", problem.get("steps").getAsString());
        assertEquals(3, problem.getAsJsonArray("pics").size());

        // On a fresh back-end the submitted problem has id 1.
        kit.post("cs/staff/accept", "problem_id=1");
        // The activity learns of the accept from the server on its own, then finishes and opens
        // the chat.
        idleUntil(act::isFinishing);
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(StaffServiceAct.class.getName(), chat.getComponent().getClassName());
        // A status of 1 is what the accepted problem carries into StaffServiceAct.
        assertEquals(1, ((ProblemInfo) chat.getSerializableExtra("problem_info")).getStatus());
    }

    @Test
    public void openPickersOutliveRotation() {
        openPicker(R.id.btn_mts_cs_choice_date, "issuesDatePicker");
        // recreate destroys the activity and builds a new one; act must be reassigned, and the
        // fragment manager restores the open picker.
        controller.recreate();
        act = controller.get();
        assertTrue(picker("issuesDatePicker").isShowing());
        openPicker(R.id.btn_mts_cs_choice_time, "issuesTimePicker");
        controller.recreate();
        act = controller.get();
        assertTrue(picker("issuesTimePicker").isShowing());
    }

    @Test
    public void staffRefusesShowsNoticeThenBack() throws Exception {
        ((EditText) act.findViewById(R.id.edt_mts_cs_issues_content)).setText("Lost my items");
        ((EditText) act.findViewById(R.id.edt_mts_cs_issues_step)).setText("Logged in");
        pickDateTime();
        submit();
        idleUntil(() -> act.findViewById(R.id.fl_mts_cs_submit_result).getVisibility() == View.VISIBLE);

        // After the refuse, the notice appears while the activity is still open, and only later
        // does it finish.
        kit.post("cs/staff/refuse", "problem_id=1");
        idleUntil(() -> act.getString(R.string.mts_cs_your_problem_is_rejected).equals(notice()));
        assertTrue(!act.isFinishing());
        idleUntil(act::isFinishing);
    }
}
