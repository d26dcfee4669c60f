/*
 * Covers push and token handling on the main screen and its two tabs. openMain signs up, starts
 * ZenaActivity and waits until the departure field is enabled. push builds the extras a
 * notification would open the screen with, and versionDialog starts a separate stub server from an
 * altered seed and returns whatever dialog the main screen ends up showing. Several tests read the
 * stub server's state through ApiServer to see which device registrations and push receipts the
 * app sent.
 */
package com.veltanix.android.zena;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.fragments.AgenFragment;
import com.veltanix.android.zena.services.ZenaInstanceIdService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private ZenaActivity openMain(Intent intent) throws Exception {
        signUp();
        ZenaActivity activity = start(ZenaActivity.class, intent);
        // The enabled departure field is the sign that the main screen has finished its start-up
        // loading.
        waitFor(() -> activity.findViewById(R.id.keberangkatan) != null && activity.findViewById(R.id.keberangkatan).isEnabled());
        return activity;
    }

    @Test
    public void aRefreshedTokenIsStoredAndRegisteredAgain() throws Exception {
        openMain(new Intent(app, ZenaActivity.class));
        // Waiting for the first registration before the reset keeps it from landing after the
        // reset and being mistaken for the one under test.
        waitFor(() -> ApiServer.read().getJSONObject("devices").length() == 1);
        ApiServer.reset();
        // With the stored token and server state both cleared, the checks below can only pass
        // through the service.
        app.getSharedPreferences("private_pref", 0).edit().clear().commit();

        Robolectric.buildService(ZenaInstanceIdService.class).create().startCommand(0, 1);
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        // The refreshed token is stored under "gcmtokenkey" in "private_pref".
        assertEquals(token, app.getSharedPreferences("private_pref", 0).getString("gcmtokenkey", ""));
        // exists() is checked first so read() is not called before the reset server has written
        // its store again.
        waitFor(() -> ApiServer.store.exists() && ApiServer.read().getJSONObject("devices").has(token));
    }

    @Test
    public void aClosedMainScreenTakesNoMoreTokens() throws Exception {
        signUp();
        // The activity runs its whole lifecycle through destroy before the broadcast, so any
        // receiver it registered should be gone.
        Robolectric.buildActivity(ZenaActivity.class).setup().pause().stop().destroy();
        // sendBroadcastSync delivers before returning, so the assertion right after sees the
        // result of any delivery.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("tokenReceiver").putExtra("token", "stale"));
        assertNotEquals("stale", app.getSharedPreferences("private_pref", 0).getString("gcmtokenkey", ""));
    }

    private Intent push(String title, String message, String url) {
        Intent intent = new Intent(app, ZenaActivity.class);
        intent.putExtra("com.veltanix.android.zenatitle", title);
        intent.putExtra("com.veltanix.android.zenamessage", message);
        intent.putExtra("com.veltanix.android.zenaurl", url);
        // The code and push_id are fixed, so receipts can be matched on "77".
        intent.putExtra("com.veltanix.android.zenacode", "PROMO1");
        intent.putExtra("com.veltanix.android.zenapush_id", "77");
        return intent;
    }

    @Test
    public void aPushIsAcknowledgedAndShowsItsPromo() throws Exception {
        openMain(push("Diskon akhir tahun", "Potongan 20% ke Jakarta", System.getProperty("zena.api") + "/images/promo.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Diskon akhir tahun", ((TextView) dialog.findViewById(R.id.titles)).getText().toString());
        assertEquals("Potongan 20% ke Jakarta", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The layout's own OK button is hidden and the dialog's positive button is used instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_ok).getVisibility());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing the dialog leads to exactly one receipt carrying the push's id.
        waitFor(() -> ApiServer.read().getJSONArray("receipts").length() == 1);
        assertEquals("77", ApiServer.read().getJSONArray("receipts").getJSONObject(0).getString("push_id"));
    }

    @Test
    public void aPushWithoutAnImageShowsNoDialog() throws Exception {
        // An empty image URL means no dialog, but the push is still acknowledged with a receipt.
        openMain(push("Diskon akhir tahun", "Potongan 20% ke Jakarta", ""));
        waitFor(() -> ApiServer.read().getJSONArray("receipts").length() == 1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The search screen against a server whose seed holds the given app version.
     */
    private Dialog versionDialog(int number, String images) throws Exception {
        // The seed is read from stubs/server/seed.json relative to the working directory, so tests
        // must run from the project root.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONObject("version").put("number", number).put("images", images);
        File seedFile = File.createTempFile("zena-seed", ".json");
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        String base = System.getProperty("zena.api");
        File store = File.createTempFile("zena-version", ".json");
        // createTempFile makes the file; deleting it leaves just an unused path, so the new server
        // starts with no stored state.
        store.delete();
        // zena.api is pointed at the new server only while the main screen loads, and the finally
        // block restores it for later tests.
        System.setProperty("zena.api", ApiServer.launch(seedFile.getPath(), store));
        try {
            openMain(new Intent(app, ZenaActivity.class));
            // With no dialog being a valid outcome there is nothing to wait for, so 25 rounds of
            // idling and 20 ms sleeps, at least 500 ms, give background replies time to show one.
            for (int i = 0; i < 25; i++) {
                waitFor(() -> true);
                Thread.sleep(20);
            }
            return ShadowDialog.getLatestDialog();
        } finally {
            System.setProperty("zena.api", base);
        }
    }

    @Test
    public void aNewerVersionAsksForTheUpdate() throws Exception {
        // Version 1 raises no dialog while version 2 asks for the update.
        assertNull(versionDialog(1, ""));
        Dialog dialog = versionDialog(2, "");
        assertEquals("Versi baru Zena", ((TextView) dialog.findViewById(R.id.titles)).getText().toString());
        assertTrue(dialog.isShowing());
        // An empty images value leaves the dialog without its image view.
        assertNull(dialog.findViewById(R.id.goProDialogImage));
    }

    @Test
    public void theSecondPageListsTheAgents() throws Exception {
        ZenaActivity activity = openMain(new Intent(app, ZenaActivity.class));
        assertEquals(2, activity.mViewPager.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_bar);
        assertEquals("CARI", tabs.getChildAt(0).getContentDescription());
        assertEquals("AGEN", tabs.getChildAt(1).getContentDescription());
        tabs.getChildAt(1).performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        AgenFragment agents = null;
        // Scanning every fragment keeps the last AgenFragment found, or null if none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            agents = fragment instanceof AgenFragment ? (AgenFragment) fragment : agents;
        }
        RecyclerView list = (RecyclerView) agents.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Rows are bound after the adapter reports its count, so the same idle-and-sleep rounds
        // let them fill before their texts are read.
        for (int i = 0; i < 25; i++) {
            waitFor(() -> true);
            Thread.sleep(20);
        }
        assertEquals("Zena Shuttle\nZEN\n", texts(row(list, 0)));
        assertEquals("Barat Travel\nBRT\n", texts(row(list, 1)));
    }
}
