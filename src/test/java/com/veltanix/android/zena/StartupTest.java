/*
 * Covers launch and first run under Robolectric. It checks the splash screen routing to setup or
 * to the search screen, the splash closing on a refused phone-state permission, and the setup
 * form's checks and storage. It also checks the search screen's first load and its device
 * registration on the stub API server. Inside the setup test the order matters: the user it stores
 * is what sends the later splash pass to the search screen.
 */
package com.veltanix.android.zena;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.zena.activities.SetupUserActivity;
import com.veltanix.android.zena.activities.SplashScreenActivity;
import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.utils.DateUtils;

import io.paperdb.Paper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {

    private void passSplash() {
        start(SplashScreenActivity.class);
        // The main looper's clock is moved on one second so the splash's delayed work runs and
        // starts the next screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstStartOpensSetup() throws Exception {
        passSplash();
        follow(SetupUserActivity.class);
    }

    @Test
    public void refusedPermissionClosesSplash() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        // The denied result is delivered straight to the activity, with no prompt shown.
        splash.onRequestPermissionsResult(60, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission failed", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void setupChecksTheFormThenStoresTheUser() throws Exception {
        SetupUserActivity setup = start(SetupUserActivity.class);
        setup.findViewById(R.id.tambah).performClick();
        assertEquals(app.getString(R.string.message_form_not_complete), snackbar(setup));

        ((EditText) setup.findViewById(R.id.nama_depan)).setText("Budi");
        ((EditText) setup.findViewById(R.id.nama_belakang)).setText("Santoso");
        ((EditText) setup.findViewById(R.id.email)).setText("budi@example");
        setup.findViewById(R.id.tambah).performClick();
        // A form with all fields filled but a malformed email gets its own message.
        assertEquals("Format email salah", snackbar(setup));

        ((EditText) setup.findViewById(R.id.email)).setText("budi@example.com");
        ((EditText) setup.findViewById(R.id.phone)).setText("0812345678");
        setup.findViewById(R.id.tambah).performClick();
        Penumpang pemesan = Paper.book().read("PEMESAN");
        assertEquals("Budi", pemesan.namaDepan);
        assertEquals("budi@example.com", pemesan.email);
        // The stored username is first and last name joined by a space, kept in the default shared
        // preferences beside the phone.
        assertEquals("Budi Santoso", PreferenceManager.getDefaultSharedPreferences(app).getString("username", ""));
        assertEquals("0812345678", PreferenceManager.getDefaultSharedPreferences(app).getString("userphone", ""));
        follow(ZenaActivity.class);

        // With a user now stored, the splash goes to the search screen instead of setup.
        passSplash();
        follow(ZenaActivity.class);
    }

    @Test
    public void searchScreenLoadsAgentAndRegistersToken() throws Exception {
        signUp();
        ZenaActivity activity = start(ZenaActivity.class);
        waitFor(() -> activity.findViewById(R.id.tgl_berangkat) != null && activity.findViewById(R.id.tgl_berangkat).isEnabled());
        TextView date = (TextView) activity.findViewById(R.id.tgl_berangkat);
        assertTrue(activity.findViewById(R.id.keberangkatan).isEnabled());
        // With no date picked, the date card shows today in the card format, and the passenger
        // card shows only its prompt.
        assertEquals(DateUtils.getDateFormatCard(DateUtils.today()), date.getText().toString());
        assertEquals("Pilih penumpang\n", texts(activity.findViewById(R.id.penumpang)));
        // The wait's condition is that the stub server's devices object holds exactly one entry;
        // that entry's indication field must hold the phone number.
        waitFor(() -> ApiServer.read().getJSONObject("devices").length() == 1);
        JSONObject device = ApiServer.read().getJSONObject("devices");
        assertEquals("0812345678", device.getJSONObject(device.keys().next()).getString("indication"));
    }
}
