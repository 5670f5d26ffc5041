/*
 * Lets an activity pick images and hands the chosen files, as file paths, to ImageU.compressImg
 * with the caller's OnCompressListener. When the system photo picker is available it uses
 * launchers registered in the constructor; otherwise it asks for the storage or media read
 * permission and opens the Matisse gallery. Matisse results come back through onActivityResult, so
 * the host must forward its onActivityResult and onRequestPermissionsResult calls here. The
 * remaining-slot count and the listener are kept in fields between the launch and the result
 * callback.
 */
package com.velvibex.cs.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseActivity;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.tools.matisse.Matisse;
import com.velvibex.cs.tools.matisse.MimeType;
import com.velvibex.cs.tools.matisse.engine.impl.GlideEngine;
import com.velvibex.cs.utils.ImageU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChosePicsHelper {
    /**
     * pickSingleMedia is always registered; pickMultipleMedia is registered only when the maximum
     * is above 1 and otherwise stays null.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickSingleMedia;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;
    private static final int CODE_GALLERY_REQUEST = 0x1389;
    /**
     * The total cap on images, counting those the caller already holds; set once in the
     * constructor.
     */
    private int maxUpPicCount;
    /**
     * Written at each system-picker launch and read later by the multi-select callback to trim its
     * result.
     */
    private int preSelectCount;
    private final AndroidPermissionRequest androidPermissionRequest;
    /**
     * Replaced on every start call and shared by both result paths, so a result always goes to the
     * most recently passed listener.
     */
    private OnCompressListener onCompressListener;

    /**
     * Registering the launchers here means the helper has to be built before the activity reaches
     * STARTED, because AndroidX rejects registerForActivityResult after that. Two sets of dialog
     * texts are given: one for the first request and one used after a repeat refusal.
     */
    public ChosePicsHelper(ComponentActivity componentActivity, int maxSelectCount) {
        maxUpPicCount = maxSelectCount;

        androidPermissionRequest = new AndroidPermissionRequest();
        androidPermissionRequest.setDialogMsg(componentActivity.getString(R.string.mt_cs_permission_notice_content));
        androidPermissionRequest.setDialogTitle(componentActivity.getString(R.string.mt_cs_permission_notice_title));
        androidPermissionRequest.setDialogBtnOK(componentActivity.getString(R.string.mt_cs_permission_notice_btn_ok));
        androidPermissionRequest.setDialogBtnCancel(componentActivity.getString(R.string.mt_cs_permission_notice_btn_cancel));

        androidPermissionRequest.setDialogMsgTextForTwiceReject(componentActivity.getString(R.string.mt_cs_permission_notice_content_for_twice));
        androidPermissionRequest.setDialogTitleTextForTwiceReject(componentActivity.getString(R.string.mt_cs_permission_notice_title_for_twice));
        androidPermissionRequest.setDialogBtnOKTextForTwiceReject(componentActivity.getString(R.string.mt_cs_permission_notice_btn_ok_for_twice));
        androidPermissionRequest.setDialogBtnCancelTextForTwiceReject(componentActivity.getString(R.string.mt_cs_permission_notice_btn_cancel_for_twice));

        registerPicChoseBySystemAPI(componentActivity, maxUpPicCount);
    }

    public void startPicChoseSingle(BaseActivity mActivity, OnCompressListener onCompressListener) {
        // Passing 0 as the selected count means the full maximum is free, so with a maximum of 9
        // this still opens the multi-select picker; only a maximum of 1 gives a true single
        // choice.
        startPicsChoseMultiple(mActivity, 0, onCompressListener);
    }

    /**
     * @param picSelectedCount 已选择的PIC数量
     */
    public void startPicsChoseMultiple(BaseActivity mActivity, int picSelectedCount,
                                       OnCompressListener onCompressListener) {
        // The listener is stored before the limit check, so even a call that returns early
        // replaces it.
        this.onCompressListener = onCompressListener;
        // With a maximum of 9 and 9 already selected, nothing opens and no callback fires; with 3
        // selected, 6 slots remain.
        if (maxUpPicCount - picSelectedCount <= 0) {
            return;
        }
        try {
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(mActivity)) {
                startPicsChoseBySystemAPI(picSelectedCount);
            } else {
                startPicsChoseByMatisseTool(mActivity, picSelectedCount);
            }
        } catch (Exception e) {
            LogCatU.w("IssuesSubmitAct chosePics() Exception : " + e.toString());
            startPicsChoseByMatisseTool(mActivity, picSelectedCount);
        }
    }

    private void startPicsChoseByMatisseTool(ComponentActivity mActivity, int picSelectedCount) {
        if (androidPermissionRequest != null) {
            int targetSdkVersion = mActivity.getApplicationInfo().targetSdkVersion;
            String[] necessaryPermissionArr = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
            // READ_MEDIA_IMAGES is requested only when both the app's target SDK and the device
            // are API 33 or higher; any other combination asks for READ_EXTERNAL_STORAGE.
            if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                necessaryPermissionArr = new String[]{ Manifest.permission.READ_MEDIA_IMAGES};
            }

            LogCatU.i("startPicsChoseByMatisseTool necessaryPermissionArr = " +
                    Arrays.toString(necessaryPermissionArr) + "; targetSdkVersion = " + targetSdkVersion);
            // The gallery opens only after every requested permission is granted; its picks come
            // back through onActivityResult under CODE_GALLERY_REQUEST.
            androidPermissionRequest.requestNecessaryPermissionArr(mActivity,
                    necessaryPermissionArr,
                    new AndroidPermissionRequest.OnPermissionResult() {
                        @Override
                        public void onTotalSuccess() {
                            LogCatU.i("onTotalSuccess()");
                            Matisse.from(mActivity)
                                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                                    .countable(true)
                                    .maxSelectable(maxUpPicCount - picSelectedCount)
                                    .capture(false)
                                    .showSingleMediaType(true)
                                    .originalEnable(false)
                                    .autoHideToolbarOnSingleTap(true)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.5f)
                                    .imageEngine(new GlideEngine())
                                    .theme(R.style.Matisse_Dracula)
                                    .forResult(CODE_GALLERY_REQUEST);
                        }

                        @Override
                        public void onPartFailed(String[] successPermissionArr, String[] failedPermissionArr) {
                            LogCatU.i("onPartFailed() successPermissionArr = " + Arrays.toString(successPermissionArr) +
                                    ", failedPermissionArr" + Arrays.toString(failedPermissionArr));
                        }
                    });
        } else {
            LogU.e("AndroidPermissionRequest object is null!!!");
        }
    }

    private void registerPicChoseBySystemAPI(ComponentActivity mActivity, int maxUpPicCount) {
        LogCatU.i("registerPicChoseBySystemAPI, maxUpPicCount = " + maxUpPicCount);
        // With a maximum of 1 no multi-select launcher exists, so every system-picker launch must
        // then take the single path. The multi-select limit is fixed here to the full maximum, so
        // its result is cut to the slots that were left when it was launched.
        if (maxUpPicCount > 1) {
            // Registers a photo picker activity launcher in multi-select mode.
            pickMultipleMedia = mActivity
                    .registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(maxUpPicCount),
                            (List<Uri> uris) -> {
                                // The picker allows the full maximum, so the list is cut to the
                                // slots free at launch: maximum 9, 3 held, user picks 8, and only
                                // the first 6 are kept.
                                pickMultipleResult(mActivity, uris.subList(0, Math.min(uris.size(), preSelectCount)));
                            });
        }


        // Registers a photo picker activity launcher in single-select mode.
        pickSingleMedia = mActivity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Callback is invoked after the user selects media items or closes the
            // photo picker.
            if (uri != null) {
                LogU.d("pickSingleMedia uri = " + uri.toString());
                List<Uri> uriList = new ArrayList<>();
                uriList.add(uri);
                pickMultipleResult(mActivity, uriList);
            } else {
                LogCatU.i("pickSingleMedia --- No media selected");
            }
        });
    }

    private void pickMultipleResult(ComponentActivity mActivity, List<Uri> uris) {
        // An empty list, as from a cancelled multi-select picker, is only logged and the listener
        // is not called.
        if (!uris.isEmpty()) {
            LogCatU.i("pickMultipleMedia PhotoPicker --- Number of items selected: " + uris.size());
            LogU.d("pickMultipleMedia uris = " + Arrays.toString(uris.toArray()));
            List<String> pathList = new ArrayList<>();
            for (Uri uri : uris) {
                String realPathFromURI = getRealPathFromURI(mActivity, uri);
                // URIs whose path cannot be resolved are dropped, so the list passed on may be
                // shorter than the selection, or empty.
                if (realPathFromURI != null) {
                    pathList.add(realPathFromURI);
                }
            }
            LogU.d("pickMultipleMedia pathList = " + Arrays.toString(pathList.toArray()));
            ImageU.compressImg(mActivity, CSConfig.getCsPicsFolder(mActivity),
                    pathList, onCompressListener);
        } else {
            LogCatU.i("pickMultipleMedia --- No media selected");
        }
    }

    /**
     * return the path of storaged picture resource
     *
     * @return path of storaged picture resource
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        // Reads the MediaStore DATA column of the first row for the URI. A null URI, a null cursor
        // and any exception during the query or read each give null instead of a path.
        Cursor cursor = null;
        if (contentUri == null) {
            return null;
        }
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            // This throws when the provider has no DATA column; the catch below then turns it into
            // null.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            LogCatU.e("getRealPathFromURI, e = " + e);
            return null;
        } finally {
            // The cursor is closed on every path that reached the query, including the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void startPicsChoseBySystemAPI(int picSelectedCount) throws Exception {
        // Example: maximum 9 with 8 already selected leaves 1, which sends the launch to the
        // single-select launcher.
        preSelectCount = maxUpPicCount - picSelectedCount;
        LogCatU.i("startPicsChoseBySystemAPI, maxUpPicCount = " + maxUpPicCount +
                "; picSelectedCount = " + picSelectedCount + ". preSelectCount = " + preSelectCount);
        // Exactly one free slot uses the single picker; any larger count needs pickMultipleMedia,
        // which exists only when the maximum is above 1.
        if (preSelectCount == 1) {
            if (pickSingleMedia == null) {
                throw new Exception("pickSingleMedia is null");
            }
            LogCatU.i("startPicsChoseBySystemAPI --- pickSingleMedia.launch");
            // Launch the photo picker and let the user choose only images.
            pickSingleMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            if (pickMultipleMedia == null) {
                throw new Exception("pickMultipleMedia is null");
            }
            LogCatU.i("startPicsChoseBySystemAPI --- pickMultipleMedia.launch");
            // Launch the photo picker and let the user choose only images.
            pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    /**
     * The host activity must call this from its own onRequestPermissionsResult, or the permission
     * request never reports back and the gallery never opens.
     */
    public void onRequestPermissionsResult(Activity mActivity, int requestCode,
                                           @NonNull String[] permissions, int[] grantResults) {
        if (androidPermissionRequest != null) {
            androidPermissionRequest.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        } else {
            LogU.e("AndroidPermissionRequest object is null!!!");
        }
    }

    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        // Only a successful Matisse result is handled here; every other result, including a
        // cancelled Matisse pick, is passed on to the permission helper.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Matisse returns file paths directly, so no URI lookup is needed before
                // compression.
                List<String> mSelectPath = Matisse.obtainPathResult(data);
                LogU.d("onActivityResult chosenList = " + Arrays.toString(mSelectPath.toArray()));
                ImageU.compressImg(mActivity, CSConfig.getCsPicsFolder(mActivity), mSelectPath, onCompressListener);
            }
        } else {
            if (androidPermissionRequest != null) {
                androidPermissionRequest.onActivityResult(mActivity, requestCode, resultCode, data);
            } else {
                LogU.e("onActivityResult AndroidPermissionRequest object is null!!!");
            }
        }
    }
}
