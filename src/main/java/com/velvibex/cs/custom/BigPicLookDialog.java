/*
 * Shows one picture full screen. show(path) hands the path to ImageU.loadImg with MAX_SIDE_PX as
 * its limit and then opens the dialog. A tap on the image cancels the dialog, and every cancel
 * reaches the OnDialogClick, if one is set.
 */
package com.velvibex.cs.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.velvibex.cs.R;
import com.velvibex.cs.utils.ImageU;

/**
 * Shows one picture on the whole screen; a tap or back closes it.
 */
public class BigPicLookDialog extends Dialog {
    private static final int MAX_SIDE_PX = 2048;
    private final ImageView iv_mts_cs_big_pic;
    private OnDialogClick onDialogClick;

    public BigPicLookDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.mts_cs_dialog_big_pic);
        iv_mts_cs_big_pic = findViewById(R.id.iv_mts_cs_big_pic);
        // The tap goes through cancel() rather than dismiss(), so it too fires the cancel listener
        // below and reports onCancel.
        iv_mts_cs_big_pic.setOnClickListener(v -> cancel());
        // onDialogClick is read when the cancel happens, so setOnDialogClick may be called after
        // construction; if it is null, nobody is told.
        setOnCancelListener(dialog -> {
            if (onDialogClick != null) {
                onDialogClick.onCancel();
            }
        });
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public void show(String picPath) {
        // The image is requested before show(), so the dialog opens with this path's picture in
        // it.
        ImageU.loadImg(iv_mts_cs_big_pic, picPath, MAX_SIDE_PX);
        show();
    }

    public interface OnDialogClick {
        void onCancel();
    }
}
