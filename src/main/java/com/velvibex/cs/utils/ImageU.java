package com.velvibex.cs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.tools.luban.OnCompressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ImageU {
    /**
     * Longest side of a compressed picture, in pixels.
     */
    private static final int MAX_SIDE_PX = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Compresses each picture on the io thread to a JPEG in folder, at most MAX_SIDE_PX on its
     * longest side, and reports each one in order on the main thread.
     */
    public static void compressImg(Activity activity, String folder, List<String> picPaths, OnCompressListener listener) {
        listener.onStart();
        for (int i = 0; i < picPaths.size(); i++) {
            String path = picPaths.get(i);
            File target = new File(folder, "cs_" + System.currentTimeMillis() + "_" + i + ".jpg");
            Observable.fromCallable(() -> compress(path, target))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener::onSuccess, listener::onError);
        }
    }

    private static File compress(String path, File target) throws IOException {
        Bitmap bitmap = decode(path, MAX_SIDE_PX);
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Decodes a picture file, scaled down by powers of 2 until its longest side is at most maxSide.
     */
    private static Bitmap decode(String path, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + path);
        }
        return bitmap;
    }

    /**
     * Shows a picture file or URL in imageView, loaded on the io thread. A view reused for another
     * picture meanwhile keeps that one.
     */
    public static void loadImg(ImageView imageView, String pathOrUrl, int maxSide) {
        imageView.setTag(pathOrUrl);
        imageView.setImageDrawable(null);
        Observable.fromCallable(() -> {
            if (!pathOrUrl.startsWith("http")) {
                return decode(pathOrUrl, maxSide);
            }
            try (InputStream in = new URL(pathOrUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not a picture: " + pathOrUrl);
                }
                return bitmap;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (pathOrUrl.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, e -> LogU.e("loadImg " + pathOrUrl + " : " + e));
    }
}
