package com.peltevo.textemoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltevo.textemoji.ad.HomeSplashActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the backend stand-in, and waiting for answers that arrive on
 * OkHttp's or Glide's threads and are posted to the paused main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A phone as the app finds it: the backend up, external storage mounted with Pictures under
     * it, Picasso's provider created (Robolectric creates no manifest provider) and FileProvider
     * made to forget the storage roots it cached in an earlier test, and no backend call failing.
     */
    public static void setUpDevice() {
        BackendServer.start();
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith(BackendServer.FAIL)).forEach(System::clearProperty);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.peltevo.textemoji.com.squareup.picasso");
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes the backend answer this call (host + path) as failing: "500", "empty" or "drop"; any
     * other value, such as "none", has it answer normally again.
     */
    public static void failBackend(String call, String how) {
        System.setProperty(BackendServer.FAIL + call, how);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The next activity the screen started, passing over the splash ad screen that the ad SDK's
     * start opens over the home screen.
     */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(HomeSplashActivity.class.getName()));
        return intent;
    }

    /**
     * A pull-to-refresh or load-more gesture of a SmartRefreshLayout, run through its animations
     * until the list shows the answer.
     */
    public static void pull(Runnable gesture, BooleanSupplier done) {
        gesture.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The list's cell at position, scrolled into view.
     */
    public static View cell(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.getLayoutManager().findViewByPosition(position);
    }

    public static String text(RecyclerView rv, int position, int id) {
        return ((TextView) cell(rv, position).findViewById(id)).getText().toString();
    }
}
