package com.velvibex.cs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.config.CSConfig;
import com.pelnera.neuralcloud.en.GamePlay;
import com.velvibex.server.SdkBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The back-end for the cs screens, a signed-in player, and what the tests do as the system and the staff. */
public class CsTestKit {
    public final SdkBackend backend;

    public CsTestKit() throws IOException {
        backend = SdkBackend.start(new File("stubs/server/seed.json"));
        String token = post("account/login/guest", "uuid=cs-test-device").getAsJsonObject("data").get("token").getAsString();
        CSConfig.init(backend.baseUrl() + "cs/", backend.baseUrl() + "oss/", token, "1");
        Robolectric.setupContentProvider(PicProvider.class, "cs.test.pics");
    }

    /** POST a form to the back-end; the reply's JSON. */
    public JsonObject post(String path, String form) throws IOException {
        return JsonParser.parseString(GamePlay.http(backend.baseUrl() + path, form)).getAsJsonObject();
    }

    /** The player's current problem as the server has it. */
    public JsonObject problem() throws IOException {
        return post("cs/problem/current", "token=" + CSConfig.getUserToken()).getAsJsonObject("data");
    }

    /** A small PNG in the app's files dir, as the system picker hands it over (content Uri). */
    public static Uri pickedPic(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        return Uri.parse("content://cs.test.pics" + f.getAbsolutePath());
    }

    /** Lets the main looper (and the clock) run until cond holds; requests run meanwhile on their threads. */
    public static void idleUntil(BooleanSupplier cond) {
        GamePlay.waitUntil("condition", cond);
    }

    /** A tap, a second after the last one (taps closer than that are dropped). */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /** The text of the latest dialog if it is a message dialog, else "". */
    public static String notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MsgDialog ? ((TextView) d.findViewById(R.id.tv_mts_msg_01)).getText().toString() : "";
    }

    /** The view the adapter shows for position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View item(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The photo provider: a picked picture's file path (DATA column) is the Uri's path. */
    public static class PicProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
