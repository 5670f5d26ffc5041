package com.velvibex.baselib.utils;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

public class ViewU {
    /**
     * Dims what lies behind the dialog by dimAmount (0 clear, 1 black).
     */
    public static void setDialogTrans(Dialog dialog, float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        }
    }
}
