/*
 * Base for Robolectric tests that run against the stub API server. Before each test the server is
 * started once per JVM, its store is cleared and the phone-state permission is granted. Activities
 * launched through start are recorded, so that after the test each one is paused, stopped and
 * destroyed. waitFor turns the main looper until a condition holds. The server answers outside the
 * looper, so screen checks must wait rather than assume replies arrive at once.
 */
package com.veltanix.android.zena;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltanix.android.zena.models.Penumpang;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a stub API server for the app, the phone-state permission granted as
 * after the user allowed it, helpers to wait for replies and to read screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        // The store is deleted before every test, so no test sees bookings left by an earlier one.
        ApiServer.reset();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the app finds the permission already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                // The teardown follows the lifecycle order. A RuntimeException from an activity
                // the app already closed is ignored, so one closed activity does not stop the rest
                // from closing.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    /**
     * A signed-up user, as SetupUserActivity leaves one.
     */
    protected void signUp() {
        Penumpang pemesan = new Penumpang();
        pemesan.id = "0";
        pemesan.namaDepan = "Budi";
        pemesan.namaBelakang = "Santoso";
        pemesan.email = "budi@example.com";
        pemesan.telepon = "0812345678";
        // The user is written to both places. commit is synchronous, so the values are there
        // before the test starts any activity.
        Paper.book().write("PEMESAN", pemesan);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "Budi Santoso")
                .putString("useremail", "budi@example.com").putString("userphone", "0812345678").commit();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned activity is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The controller of an activity that start gave.
     */
    protected ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Activities are matched by identity, not by equals.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /**
     * Starts the activity that the app asked for last.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> type) throws Exception {
        // Reading the next started activity also takes its intent off the queue, so each started
        // activity can be followed once. A missing or different activity fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /**
     * Runs the main looper until the condition holds, while replies come in.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 seconds of wall time. Each round idles the main looper, checks the
        // condition and sleeps 20 ms, giving the server's replies time to arrive. Any exception
        // from the condition ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /**
     * The text of the latest snackbar shown in the activity, or null.
     */
    protected static String snackbar(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), R.id.snackbar_text, found);
        // Several snackbars may be in the tree. The last one in tree order is taken as the latest.
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The row at the position, once the list has laid it out.
     */
    protected static View row(final RecyclerView list, final int position) throws Exception {
        waitFor(() -> {
            // The list is measured and laid out at a fixed 1080 by 1920 on every round, so rows
            // that fit in that area get view holders. A row that would lie beyond it is never laid
            // out, and the wait times out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Every text shown in the tree, joined by new lines.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only this view's own visibility is checked. An INVISIBLE or GONE view hides its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, and each shown value gets a trailing newline.
            // For example, a label "Harga " gives "Harga \n". A view with empty text and no hint
            // adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            out.append(shown == null ? "" : shown + "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
