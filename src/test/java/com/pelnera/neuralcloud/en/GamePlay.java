package com.pelnera.neuralcloud.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;
import com.velvibex.server.SdkBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays the example game under Robolectric against the back-end stand-in, as a player would: shared
 * by the job tests and the start (ExampleGameStart).
 */
public class GamePlay {
    private static SdkBackend backend;
    /**
     * The SDK's background work (requests on io, pictures on single) given to the pools below and
     * not finished yet.
     */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();

    static {
        Scheduler io = counted(Executors.newCachedThreadPool());
        Scheduler single = counted(Executors.newSingleThreadExecutor());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> single);
    }

    private static Scheduler counted(ExecutorService pool) {
        return Schedulers.from(task -> {
            backgroundTasks.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });
    }

    /**
     * Ends a test with a quiet SDK: waits until every request the test started has answered and
     * the main looper has run what the answers posted, so that none of it lands in the next test.
     */
    public static void waitForQuietSdk() {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        do {
            while (backgroundTasks.get() > 0) {
                if (System.nanoTime() > end) {
                    fail("background work still running; game events: " + events());
                }
                sleep();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (backgroundTasks.get() > 0);
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One stand-in server for the whole test run, so the SDK's API clients keep one address.
     */
    public static synchronized String baseUrl() {
        if (backend == null) {
            try {
                backend = SdkBackend.start(new File("stubs/server/seed.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend.baseUrl();
    }

    /**
     * The SDK's singletons outlive a test: drop the init flags, the 1 s repeat-click window and the
     * retry dialog an earlier test left.
     */
    public static void resetSdk() {
        set(InterfaceImpl.getInstance(), "initSuccess", false);
        set(InterfaceImpl.getInstance(), "isInitSuccHadReturnedToGame", false);
        set(InterfaceImpl.getInstance(), "isInOnNewIntentUserProtocolUICanShow", false);
        set(InterfaceImplHelper.getInstance(), "initFailDialog", null);
        allowNextClick();
    }

    /**
     * A request to the stand-in as another party (the staff, the mailbox) makes it: a POST of the
     * form, or a GET without one; the reply's body.
     */
    public static String http(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject post(String path, String form) {
        return JsonParser.parseString(http(baseUrl() + path, form)).getAsJsonObject();
    }

    /**
     * The SDK drops a call within 1 s of the one before; a test's calls come faster than a player's.
     */
    public static void allowNextClick() {
        set(InterfaceImpl.getInstance(), "lastMS", -10_000L);
    }

    private static void set(Object target, String fieldName, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Intent gameIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), GameMainAct.class)
                .putExtra(GameMainAct.EXTRA_SERVER_BASE_URL, baseUrl());
    }

    public static GameMainAct launchGame() {
        resetSdk();
        return Robolectric.buildActivity(GameMainAct.class, gameIntent()).setup().get();
    }

    /**
     * The player agrees on the privacy page the SDK opened; the page's result goes back to the game.
     */
    public static void agreePrivacy(GameMainAct game) {
        Intent privacyIntent = nextStarted(UserPrivacyProtocolActVer2.class);
        UserPrivacyProtocolActVer2 privacy = Robolectric.buildActivity(UserPrivacyProtocolActVer2.class, privacyIntent).setup().get();
        click(privacy, R.id.btn_mts_privacy_agree);
        shadowOf(game).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
    }

    /**
     * The game after the player agreed to the privacy page and the SDK reported INIT_SUCCESS.
     */
    public static GameMainAct startGame() {
        GameMainAct game = launchGame();
        agreePrivacy(game);
        waitForEvent("INIT_SUCCESS");
        return game;
    }

    /**
     * Calls the SDK as the game does (past the 1 s repeat filter) and runs the SDK page it opens.
     */
    public static FoundationActivity openSdkPage(Runnable sdkCall) {
        allowNextClick();
        sdkCall.run();
        return follow(FoundationActivity.class);
    }

    public static void waitForView(Activity activity, int viewId) {
        waitUntil("view " + activity.getResources().getResourceEntryName(viewId),
                () -> activity.findViewById(viewId) != null && activity.findViewById(viewId).isShown());
    }

    /**
     * The SDK events the game logged so far, e.g. "LOGIN_SUCCESS {OPEN_ID=..., ...}".
     */
    public static List<String> events() {
        return ShadowLog.getLogsForTag("NeuralCloudGame").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    public static void clearEvents() {
        ShadowLog.clear();
    }

    public static String waitForEvent(String type) {
        waitUntil(type, () -> lastEvent(type) != null);
        return lastEvent(type);
    }

    public static String lastEvent(String type) {
        String found = null;
        for (String event : events()) {
            if (event.startsWith(type + " ")) {
                found = event;
            }
        }
        return found;
    }

    /**
     * Runs the main looper (advancing its clock, so delays and animations end) until the condition
     * holds; requests answer on other threads meanwhile.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what + "; game events: " + events());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    /**
     * The activity the app started last, run up to resumed.
     */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted(expected);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static Intent nextStarted(Class<? extends Activity> expected) {
        waitUntil(expected.getSimpleName() + " started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        assertNotNull("no view " + viewId, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the activity, and a dialog showing over it, into a PNG under target/screenshots/.
     */
    public static void screenshot(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
