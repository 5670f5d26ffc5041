// Stand-in for the vendored Matisse picker library (not served): the picking is done by the system picker.
package com.velvibex.cs.tools.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Kept to resolve content Uris in obtainPathResult, which gets no Context. */
    private static Context appContext;
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * The file paths of the Uris the picker returned: a file Uri's path, a content Uri's DATA column.
     * Uris without a path are left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = null;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if (appContext != null) {
                try (Cursor c = appContext.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        path = c.getString(0);
                    }
                } catch (Exception ignored) {
                    // no path for this Uri
                }
            }
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }
}
