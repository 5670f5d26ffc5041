/*
 * Runs one permission request at a time and keeps its state in fields, so a new request replaces
 * the last one's list, kind and listener. The flow goes request, then onRequestPermissionsResult,
 * then checkRefused. It can then loop through a dialog that asks again or opens the settings page,
 * with onActivityResult leading back to checkRefused. Every exit goes through report, which sends
 * the result and clears the listener. The clearing is why late system results are ignored. Only
 * the permissions still refused are asked for each time, and the two request codes keep this
 * class's results apart from other requests the activity makes.
 */
package com.velvibex.baselib.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.overseas.micasdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions. Necessary ones that are refused are explained and asked again;
 * after "don't ask again" the app's settings page is offered and re-checked on return. Optional
 * ones are asked once. Each request reports onTotalSuccess or onPartFailed exactly once.
 * The activity must forward onRequestPermissionsResult and onActivityResult here.
 */
public class AndroidPermissionRequest {
    private static final int REQUEST_CODE_PERMISSION = 0x1F41;
    private static final int REQUEST_CODE_SETTINGS = 0x1F42;

    /**
     * A null text means the default string resource is used in showDialog.
     */
    private String dialogMsg, dialogTitle, dialogBtnOK, dialogBtnCancel;
    /**
     * These texts are for the dialog shown when the system will no longer ask, and which offers
     * the settings page.
     */
    private String dialogMsgTwice, dialogTitleTwice, dialogBtnOKTwice, dialogBtnCancelTwice;

    /**
     * This is the full requested list. filter re-checks it on every step, so the results always
     * reflect the live grant state.
     */
    private String[] permissionArr;
    private boolean isNecessary;
    /**
     * The listener is non-null only while a request is pending. report nulls it before calling it.
     */
    private OnPermissionResult onPermissionResult;
    /**
     * This is the one dialog open at a time. clearDialog dismisses it before a new one is shown.
     */
    private AlertDialog dialog;

    public void setDialogMsg(String dialogMsg) {
        this.dialogMsg = dialogMsg;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogBtnOK(String dialogBtnOK) {
        this.dialogBtnOK = dialogBtnOK;
    }

    public void setDialogBtnCancel(String dialogBtnCancel) {
        this.dialogBtnCancel = dialogBtnCancel;
    }

    public void setDialogMsgTextForTwiceReject(String text) {
        this.dialogMsgTwice = text;
    }

    public void setDialogTitleTextForTwiceReject(String text) {
        this.dialogTitleTwice = text;
    }

    public void setDialogBtnOKTextForTwiceReject(String text) {
        this.dialogBtnOKTwice = text;
    }

    public void setDialogBtnCancelTextForTwiceReject(String text) {
        this.dialogBtnCancelTwice = text;
    }

    public void requestNecessaryPermissionArr(Activity activity, String[] permissionArr, OnPermissionResult onPermissionResult) {
        request(activity, permissionArr, true, onPermissionResult);
    }

    public void requestOptionalPermissionArr(Activity activity, String[] permissionArr, OnPermissionResult onPermissionResult) {
        request(activity, permissionArr, false, onPermissionResult);
    }

    private void request(Activity activity, String[] permissionArr, boolean isNecessary, OnPermissionResult onPermissionResult) {
        this.permissionArr = permissionArr;
        this.isNecessary = isNecessary;
        this.onPermissionResult = onPermissionResult;
        // Already-granted permissions are skipped. With CAMERA granted and RECORD_AUDIO not, only
        // RECORD_AUDIO is requested. If none are refused, the report comes at once, with no system
        // prompt.
        String[] refused = filter(activity, false);
        if (refused.length == 0) {
            report(activity);
        } else {
            ActivityCompat.requestPermissions(activity, refused, REQUEST_CODE_PERMISSION);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The listener check ignores results that come after report has already answered, and
        // results for other request codes.
        if (requestCode == REQUEST_CODE_PERMISSION && onPermissionResult != null) {
            checkRefused(activity);
        }
    }

    /**
     * Back from the app's settings page: checks the permissions again.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTINGS && onPermissionResult != null) {
            checkRefused(activity);
        }
    }

    /**
     * Call this when the activity goes away, so no dialog stays tied to it.
     */
    public void clearDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void checkRefused(Activity activity) {
        String[] refused = filter(activity, false);
        // The flow stops here if everything is granted, if the permissions are optional (asked
        // only once), or if the activity can no longer show a dialog.
        if (refused.length == 0 || !isNecessary || !ActivityU.isActivityValid(activity)) {
            report(activity);
            return;
        }
        // One refused permission with a rationale is enough to ask again for all the refused ones.
        // Only when none can be asked again does the settings page come into play.
        boolean canAskAgain = false;
        for (String permission : refused) {
            canAskAgain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (canAskAgain) {
            // OK asks the system again for the permissions still refused, which leads back to
            // onRequestPermissionsResult.
            showDialog(activity, dialogTitle, dialogMsg, dialogBtnOK, dialogBtnCancel,
                    R.string.mts_permission_notice_title, R.string.mts_permission_notice_msg, android.R.string.ok,
                    (d, which) -> ActivityCompat.requestPermissions(activity, refused, REQUEST_CODE_PERMISSION));
        } else {
            // The system will not prompt for these any more, so OK opens this app's details page
            // in settings. The return comes through onActivityResult and checks again.
            showDialog(activity, dialogTitleTwice, dialogMsgTwice, dialogBtnOKTwice, dialogBtnCancelTwice,
                    R.string.mts_permission_notice_title_for_twice, R.string.mts_permission_notice_msg_for_twice,
                    R.string.mts_permission_notice_btn_settings,
                    (d, which) -> activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)), REQUEST_CODE_SETTINGS));
        }
    }

    /**
     * Unset texts fall back to the default resources. Cancel reports the current state.
     */
    private void showDialog(Activity activity, String title, String msg, String btnOK, String btnCancel,
                            int defTitle, int defMsg, int defBtnOK, DialogInterface.OnClickListener onOK) {
        // The old dialog is dismissed first, so a loop of asking again never stacks dialogs.
        clearDialog();
        // The dialog cannot be cancelled by back or by tapping outside. Cancel reports the state
        // as it is, so the request always ends through report or through another round.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getString(defTitle))
                .setMessage(msg != null ? msg : activity.getString(defMsg))
                .setPositiveButton(btnOK != null ? btnOK : activity.getString(defBtnOK), onOK)
                .setNegativeButton(btnCancel != null ? btnCancel : activity.getString(android.R.string.cancel),
                        (d, which) -> report(activity))
                .setCancelable(false)
                .show();
    }

    private void report(Activity activity) {
        // The listener is taken and cleared before it is called, so a second path reaching report
        // cannot answer twice.
        OnPermissionResult result = onPermissionResult;
        onPermissionResult = null;
        if (result == null) {
            return;
        }
        String[] fail = filter(activity, false);
        if (fail.length == 0) {
            result.onTotalSuccess();
        } else {
            // The first array holds the granted permissions and the second the refused ones. Both
            // are drawn from the requested list as it stands now.
            result.onPartFailed(filter(activity, true), fail);
        }
    }

    /**
     * The requested permissions that are granted (or, with false, not granted).
     */
    private String[] filter(Activity activity, boolean granted) {
        List<String> list = new ArrayList<>();
        for (String permission : permissionArr) {
            // The comparison works both ways: granted=true keeps the granted permissions and false
            // keeps the refused ones. The order follows permissionArr.
            if ((ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) == granted) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    public interface OnPermissionResult {
        void onTotalSuccess();

        void onPartFailed(String[] successPermissions, String[] failPermissions);
    }
}
