/*
 * Robolectric tests for AndroidPermissionRequest, covering three cases: a permission already held
 * is reported without asking the system; a refused optional permission is reported once, with no
 * dialog; and a necessary permission refused with "don't ask again" opens a dialog that leads to
 * the app settings screen, where the permission is checked again on return. The callback turns
 * each outcome into a string in results, so each test checks everything reported with a single
 * list comparison.
 */
package com.velvibex.baselib.base.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionRequestTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity,
     * request and results list.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    private final AndroidPermissionRequest request = new AndroidPermissionRequest();
    private final List<String> results = new ArrayList<>();
    /**
     * Records "success", or the granted and refused arrays joined, e.g.
     * "[android.permission.CAMERA][android.permission.RECORD_AUDIO]".
     */
    private final AndroidPermissionRequest.OnPermissionResult callback = new AndroidPermissionRequest.OnPermissionResult() {
        @Override
        public void onTotalSuccess() {
            results.add("success");
        }

        @Override
        public void onPartFailed(String[] successPermissions, String[] failPermissions) {
            results.add(Arrays.toString(successPermissions) + Arrays.toString(failPermissions));
        }
    };

    @Test
    public void grantedReportsTotalSuccess() {
        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        request.requestNecessaryPermissionArr(act, new String[]{CAMERA}, callback);
        assertEquals(List.of("success"), results);
        // No recorded system request proves a held permission is reported straight away, without
        // asking.
        assertNull(shadowOf(act).getLastRequestedPermission());
    }

    @Test
    public void refusedOptionalReportsPartFailedOnce() {
        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        request.requestOptionalPermissionArr(act, new String[]{CAMERA, AUDIO}, callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // CAMERA is already held, so only AUDIO reaches the system dialog.
        assertArrayEquals(new String[]{AUDIO}, asked.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        request.onRequestPermissionsResult(act, asked.requestCode, asked.requestedPermissions, denied);
        // The same result is delivered twice; the single entry asserted next shows the second
        // delivery reported nothing more.
        request.onRequestPermissionsResult(act, asked.requestCode, asked.requestedPermissions, denied);
        // The granted CAMERA lands in the success array and the refused AUDIO in the fail array;
        // an optional refusal opens no settings dialog.
        assertEquals(List.of("[" + CAMERA + "][" + AUDIO + "]"), results);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void necessaryRefusedForGoodOffersSettingsAndRechecks() {
        // CAMERA is not granted here, so a system request is made.
        request.requestNecessaryPermissionArr(act, new String[]{CAMERA}, callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // No rationale to show: the user chose "don't ask again".
        request.onRequestPermissionsResult(act, asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert's button handling is posted to the main looper, so it must run before the
        // started activity can be read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Nothing is reported while the player is away in settings.
        assertEquals(List.of(), results);

        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        // Settings hands back RESULT_CANCELED; the success that follows comes from checking the
        // granted permission again, not from the result code.
        request.onActivityResult(act, settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success"), results);
    }
}
