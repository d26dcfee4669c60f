/*
 * Exercises the booking look-up flow under Robolectric: book places a real booking through the
 * app's signed POST and EventBus, cek opens the look-up screen with the returned code and an
 * email, and text reads the filled-in fields back. editBooking rewrites the stub server's stored
 * booking between booking and look-up, so one fresh booking can be turned into an expired or a
 * paid one. Each test needs book to finish before cek, because the look-up code only exists once
 * the POST's reply has arrived.
 */
package com.veltanix.android.zena;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.zena.activities.CekBookingActivity;
import com.veltanix.android.zena.activities.PembayaranActivity;
import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.DateUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CekBookingTest extends AppTest {

    /**
     * 24 * 3600 * 1000L is 86,400,000 ms, one day, so every run books for the day after it runs
     * and the departure never falls in the past.
     */
    private static final String TOMORROW = DateUtils.getStringDate(DateUtils.longToDate(DateUtils.today().getTime() + 24 * 3600 * 1000L));

    /**
     * Public and static so RulesTest can reuse it for its own GET requests.
     */
    public static class Reply {
        public ConnectionEvent event;

        /**
         * Each event posted while registered overwrites the field, but callers only wait for
         * non-null, so the first event to arrive ends their wait.
         */
        public void onEvent(ConnectionEvent event) {
            this.event = event;
        }
    }

    /**
     * Books seats 1 and 2 for Budi and Ani through the app's own request classes, as the
     * confirmation screen does.
     */
    private String book(String payment) throws Exception {
        String url = "https://api.ticketing.example/v2/shuttle/reservasi/book.json";
        TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(app, url);
        // Seat numbers and passenger names are comma-separated lists matched by position, so seat
        // 1 goes to Budi and seat 2 to Ani; promo, voucher, kuota_session and kode_diskon go out
        // as empty strings.
        String[][] params = {{"kode_agen", "ZEN"}, {"kode_jadwal", "DU-BL-0600"}, {"tanggal_berangkat", TOMORROW},
                {"nama_pemesan", "Budi Santoso"}, {"alamat_pemesan", "-"}, {"telp_pemesan", "0812345678"},
                {"email_pemesan", "budi@example.com"}, {"nomor_kursi", "1,2"}, {"nama_penumpang", "Budi,Ani"},
                {"channel", "AMG"}, {"payment", payment}, {"promo", ""}, {"voucher", ""}, {"id_layout", "1"},
                {"kuota_session", ""}, {"kode_diskon", ""}, {"id_jurusan", "11"}};
        // Every pair is added before the body is signed, since getSignedPost only covers
        // parameters already added.
        for (String[] param : params) {
            signedUrl.addParam(param[0], param[1]);
        }
        final Reply reply = new Reply();
        // Registering before the POST keeps a fast reply from being posted while nobody is
        // listening.
        EventBus.getDefault().register(reply);
        Connection.getInstance(app).POST(app, url, new StringEntity(signedUrl.getSignedPost(1)), "BOOKING");
        waitFor(() -> reply.event != null);
        // Unregistering keeps later requests in the same run from overwriting or being caught by
        // this Reply.
        EventBus.getDefault().unregister(reply);
        // Throws JSONException if the reply has no kodeBooking, which fails the test at the
        // booking step instead of during the look-up.
        return reply.event.response.getString("kodeBooking");
    }

    /**
     * The extra keys are the package name joined directly to KODE_BOOKING and EMAIL, with no
     * separator.
     */
    private CekBookingActivity cek(String kode, String email) throws Exception {
        Intent intent = new Intent(app, CekBookingActivity.class);
        intent.putExtra("com.veltanix.android.zenaKODE_BOOKING", kode);
        intent.putExtra("com.veltanix.android.zenaEMAIL", email);
        CekBookingActivity activity = start(CekBookingActivity.class, intent);
        // The wait ends on either the details container or the message view, so a found booking
        // and a not-found result both return.
        waitFor(() -> activity.findViewById(R.id.scrollview_container).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(CekBookingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Read-modify-write of the stub server's whole state; getJSONObject throws if no booking is
     * stored under kode.
     */
    private static void editBooking(String kode, String key, Object value) throws Exception {
        JSONObject state = ApiServer.read();
        state.getJSONObject("bookings").getJSONObject(kode).put(key, value);
        ApiServer.write(state);
    }

    @Test
    public void theDialogChecksCodeAndEmailBeforeOpeningTheLookUp() throws Exception {
        signUp();
        ZenaActivity activity = start(ZenaActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_cek_booking);
        // Idling the main looper runs the posted click and toast work before the assertion reads
        // the latest toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With both fields empty the dialog refuses to go on and only shows a toast.
        assertEquals("Kode booking atau email tidak boleh kosong.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.kode_booking)).setText("ZEN00001");
        ((EditText) dialog.findViewById(R.id.email)).setText("budi@");
        // "budi@" gets past the empty check but fails the email format check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Format email salah.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.email)).setText("budi@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only a complete code and a valid email start the look-up, with both values passed on as
        // extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CekBookingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ZEN00001", intent.getStringExtra("com.veltanix.android.zenaKODE_BOOKING"));
        assertEquals("budi@example.com", intent.getStringExtra("com.veltanix.android.zenaEMAIL"));
    }

    @Test
    public void anUnpaidBookingShowsItsDetailsAndPays() throws Exception {
        // Payment code "IDM" is what later shows as "Indomaret" on both screens.
        String kode = book("IDM");
        CekBookingActivity activity = cek(kode, "budi@example.com");
        assertEquals("Zena Shuttle", text(activity, R.id.operator));
        assertEquals(kode, text(activity, R.id.kode_booking));
        assertEquals("Dipatiukur", text(activity, R.id.cabang_asal));
        assertEquals("Blok M", text(activity, R.id.cabang_tujuan));
        assertEquals(DateUtils.getStringDate(TOMORROW), text(activity, R.id.tanggal_berangkat));
        assertEquals("Budi, Ani", text(activity, R.id.penumpang));
        assertEquals("1, 2", text(activity, R.id.nomor_kursi));
        assertEquals("Rp 240.000", text(activity, R.id.harga_tiket));
        assertEquals("Rp 244.000", text(activity, R.id.total_bayar));
        assertEquals("Indomaret", text(activity, R.id.metode_pembayaran));
        JSONObject booking = ApiServer.read().getJSONObject("bookings").getJSONObject(kode);
        // The deadline is set by the server, so the expected text is built from the stored value,
        // parsed with the "yyyy-MM-dd HH:mm:ss" pattern.
        assertEquals(DateUtils.getStringDate(booking.getString("batasPembayaran"), "yyyy-MM-dd HH:mm:ss"),
                text(activity, R.id.batas_pembayaran));

        activity.findViewById(R.id.button_pay).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PembayaranActivity.class.getName(), intent.getComponent().getClassName());
        CariTravel cariTravel = (CariTravel) intent.getSerializableExtra("com.veltanix.android.zenaCARI_TRAVEL");
        // The payment URL is the zena.api base plus "/bayar/" plus the booking code.
        assertEquals(System.getProperty("zena.api") + "/bayar/" + kode, cariTravel.payment_url);

        PembayaranActivity pembayaran = start(PembayaranActivity.class, intent);
        waitFor(() -> pembayaran.findViewById(R.id.webview) != null);
        WebView page = (WebView) pembayaran.findViewById(R.id.webview);
        // Reporting a page start on the finish URL is what moves the payment screen from the web
        // page to the summary views awaited next.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.travel-app.example/dev/bayar/selesai", null);
        waitFor(() -> pembayaran.findViewById(R.id.metode_pembayaran) != null);
        assertEquals(kode, ((TextView) pembayaran.findViewById(R.id.kode_booking)).getText().toString());
        assertEquals("Indomaret", ((TextView) pembayaran.findViewById(R.id.metode_pembayaran)).getText().toString());
        // Here the deadline shows as the raw stored string, unlike the look-up screen, which
        // formats it.
        assertEquals(booking.getString("batasPembayaran"), ((TextView) pembayaran.findViewById(R.id.batas_pembayaran)).getText().toString());
    }

    @Test
    public void aLateBookingIsCancelledAndAWrongEmailFindsNothing() throws Exception {
        String kode = book("ATM");
        // A deadline in the past is enough for the look-up to report the booking as cancelled.
        editBooking(kode, "batasPembayaran", "2020-01-01 00:00:00");
        cek(kode, "budi@example.com");
        assertEquals("Pemesanan sudah batal karena sudah melewati batas waktu pembayaran",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The same code with another email finds nothing, so only the message view is shown.
        CekBookingActivity wrong = cek(kode, "ani@example.com");
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aPaidBookingShowsThePaymentTime() throws Exception {
        String kode = book("ATM");
        // statusPembayaran 1 marks the booking paid and waktuPembayaran supplies the time shown.
        editBooking(kode, "statusPembayaran", 1);
        editBooking(kode, "waktuPembayaran", "2026-12-18 09:30:00");
        CekBookingActivity activity = cek(kode, "budi@example.com");
        // When paid, the deadline field is reused for the payment time, relabelled through its
        // hint, and the pay button is hidden.
        assertEquals(DateUtils.getStringDate("2026-12-18 09:30:00", "yyyy-MM-dd HH:mm:ss"), text(activity, R.id.batas_pembayaran));
        assertEquals("Waktu Pembayaran", ((TextInputLayout) activity.findViewById(R.id.til_batas_pembayaran)).getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_pay).getVisibility());
        assertTrue(text(activity, R.id.penumpang).contains("Ani"));
    }
}
