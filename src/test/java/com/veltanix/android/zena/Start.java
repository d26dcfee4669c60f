package com.veltanix.android.zena;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.veltanix.android.zena.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: starts the stub API server, launches the
 * launcher activity, allows the phone-state permission as a user tapping Allow would, lets the
 * app route itself and prints the activity it lands on with the texts on its screen.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity shown = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // the permission prompt, answered above
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(type, next).setup().get();
            for (int i = 0; i < 50; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        System.out.println("Landed on " + shown.getClass().getSimpleName());
        System.out.print(AppTest.texts(shown.getWindow().getDecorView()));
    }
}
