package com.velvibex.cs.tools.luban;

import java.io.File;

/**
 * Hears how a picture compression goes: onStart once, then onSuccess or onError per picture, on
 * the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
