/*
 * Drives the booking screens of KursiActivity against the stub server: the seat map, the payment
 * methods, the confirmation, and then the booking summary or the payment page. openSeats starts
 * the seat map with a fixed schedule and search. pickSeatOne and confirm go one and two screens
 * further. takeSeatThree writes a booking straight into the server's store. The prices checked
 * come from the schedule's ticket price of 120.000 and its promo cut of 20.000 on the seat map,
 * and from the server's replies on the confirmation.
 */
package com.veltanix.android.zena;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanix.android.zena.activities.KursiActivity;
import com.veltanix.android.zena.fragments.KonfirmasiFragment;
import com.veltanix.android.zena.fragments.KursiFragment;
import com.veltanix.android.zena.fragments.MetodePembayaranFragment;
import com.veltanix.android.zena.fragments.PembayaranFragment;
import com.veltanix.android.zena.fragments.PemesananFragment;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.models.Promo;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.views.widgets.InfoPemesanan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Scanner;

import tr.xip.markview.MarkView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTest {

    /**
     * Tomorrow as milliseconds: DateUtils' today plus 24 hours, widened to long before the
     * multiply.
     */
    private static final long TOMORROW = DateUtils.today().getTime() + 24 * 3600 * 1000L;
    private KursiActivity activity;

    /**
     * The 10:00 schedule of Dipatiukur - Blok M, whose seats 1 and 2 are promo seats, and the
     * search for one passenger, as the search form hands them on.
     */
    private void openSeats() throws Exception {
        signUp();
        Jadwal jadwal = new Jadwal();
        jadwal.kode = "DU-BL-1000";
        jadwal.jam_berangkat = "10:00";
        jadwal.layout_kursi = "L8";
        jadwal.layout_id = "1";
        jadwal.harga_tiket = 120000;
        jadwal.promo = new Promo();
        jadwal.promo.kode = "HEMAT";
        // Seats "1" and "2" match seat numbers exactly, as KursiAdapter compares them.
        jadwal.promo.kursi = "1,2";
        jadwal.promo.kuota_id = "";
        jadwal.promo.potongan = 20000;
        CariTravel cariTravel = new CariTravel();
        cariTravel.kode_agen = "ZEN";
        cariTravel.agen = "Zena Shuttle";
        cariTravel.terms = "<p>Syarat</p>";
        cariTravel.kode_jadwal = jadwal.kode;
        cariTravel.jam_berangkat = jadwal.jam_berangkat;
        cariTravel.id_layout = "1";
        cariTravel.id_jurusan = 11;
        cariTravel.cabang = "Dipatiukur";
        cariTravel.tujuan = "Blok M";
        cariTravel.tgl_berangkat = TOMORROW;
        cariTravel.jml_penumpang = 1;
        cariTravel.nama_penumpang = "Budi";
        cariTravel.nama_pemesan = "Budi Santoso";
        cariTravel.email_pemesan = "budi@example.com";
        cariTravel.telp_pemesan = "0812345678";
        cariTravel.alamat_pemesan = "";
        cariTravel.promo = "HEMAT";
        cariTravel.voucher = "";
        cariTravel.kuota_session = "";
        Intent intent = new Intent(app, KursiActivity.class);
        intent.putExtra("com.veltanix.android.zenaJADWAL", jadwal);
        intent.putExtra("com.veltanix.android.zenaCARI_TRAVEL", cariTravel);
        activity = start(KursiActivity.class, intent);
        // The activity loads its seat layout first, so the tests can tap only once the grid has an
        // adapter.
        waitFor(() -> grid() != null && grid().getAdapter() != null);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    private void tapSeat(int position) {
        // A freshly built cell is passed as the clicked view, and the position serves as both
        // position and id, as KursiAdapter's getItemId gives it.
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Seat 3 of the schedule, taken tomorrow by an earlier booking.
     */
    private static void takeSeatThree() throws Exception {
        JSONObject booking = new JSONObject().put("kodeJadwal", "DU-BL-1000").put("statusPembayaran", 0)
                .put("tanggalBerangkat", DateUtils.getStringDate(DateUtils.longToDate(TOMORROW)))
                .put("batasPembayaran", "2999-01-01 00:00:00")
                .put("penumpang", new JSONArray().put(new JSONObject().put("nomorKursi", "3")));
        // The write replaces the whole store, so any earlier bookings, devices and receipts are
        // dropped. Only this pending booking for seat 3 on tomorrow's schedule remains.
        ApiServer.write(new JSONObject().put("bookings", new JSONObject().put("ZEN99999", booking))
                .put("devices", new JSONObject()).put("receipts", new JSONArray()));
    }

    /**
     * Seat 1 picked and Done pressed: the payment methods, once their cards are in.
     */
    private MetodePembayaranFragment pickSeatOne() throws Exception {
        openSeats();
        // Position 2 is the first promo seat; the first test shows it priced at the promo rate.
        tapSeat(2);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // The wait ends only once all three payment cards have arrived from the server.
        waitFor(() -> content() instanceof MetodePembayaranFragment
                && ((ViewGroup) content().getView().findViewById(R.id.content)).getChildCount() == 3);
        return (MetodePembayaranFragment) content();
    }

    private View card(String name) {
        ViewGroup cards = (ViewGroup) content().getView().findViewById(R.id.content);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // A card is matched by its label text exactly; any other label makes card throw an
            // AssertionError.
            if (((TextView) cards.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(name)) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * The confirmation of seat 1 paid through the channel, once its summary is in.
     */
    private KonfirmasiFragment confirm(String channel) throws Exception {
        MetodePembayaranFragment methods = pickSeatOne();
        card(channel).performClick();
        // The looper is idled so the card's pick is handled before Done is sent. Done goes
        // straight to the fragment with a null action mode.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        methods.onActionItemClicked(null, new RoboMenuItem(R.id.action_done));
        // The pay button becoming visible marks that the summary has arrived.
        waitFor(() -> content() instanceof KonfirmasiFragment && content().getView() != null
                && content().getView().findViewById(R.id.button_pay).getVisibility() == View.VISIBLE);
        return (KonfirmasiFragment) content();
    }

    private String summary() {
        return texts(content().getView().findViewById(R.id.tableLayout));
    }

    private static void tapDialog(int button) {
        // The looper is idled before the tap so the dialog is showing, and after it so the
        // button's handling has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void payAndAgree() throws Exception {
        content().getView().findViewById(R.id.button_pay).performClick();
        tapDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void seatsAreLimitedToThePassengersAndPricedAsPicked() throws Exception {
        // Seat 3 is booked before the map opens, so the map loads it as taken.
        takeSeatThree();
        openSeats();
        assertEquals(12, grid().getCount());
        tapSeat(4);
        // Position 4 cannot be checked once takeSeatThree has run.
        assertFalse(grid().isItemChecked(4));

        shadowOf(activity).clickMenuItem(R.id.action_done);
        // Done with no seat checked shows the too-few-passengers message.
        assertEquals(app.getString(R.string.message_passenger_less), snackbar(activity));

        tapSeat(2);
        assertTrue(grid().isItemChecked(2));
        // 120.000 ticket price minus the 20.000 promo cut gives 100.000.
        assertEquals("Harga kursi: Rp 100.000", text(R.id.harga));
        assertEquals("Total: Rp 100.000", text(R.id.total));
        tapSeat(5);
        // The search is for one passenger, so a second seat is refused with the maximum message.
        assertFalse(grid().isItemChecked(5));
        assertEquals(app.getString(R.string.message_max_pessenger), snackbar(activity));

        tapSeat(2);
        tapSeat(5);
        // Position 2 is unticked first, and position 5 is not a promo seat, so the total is the
        // full 120.000.
        assertEquals("Total: Rp 120.000", text(R.id.total));
    }

    @Test
    public void countdownClosesTheSeatMapAtZero() throws Exception {
        openSeats();
        MarkView mark = (MarkView) activity.findViewById(R.id.markview);
        // The countdown starts at 89 and loses one each second: 84 after 5 seconds. After 90 more
        // seconds it has passed zero and the activity is finishing.
        assertEquals(89, mark.getMark());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(84, mark.getMark());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCountdownRunsAgainWhenTheSeatsAreShownAgain() throws Exception {
        pickSeatOne();
        activity.onBackPressed();
        waitFor(() -> content() instanceof KursiFragment && content().getView() != null && grid().getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Coming back to the seats restarts the countdown, which ticks below 90 again.
        assertTrue(((MarkView) activity.findViewById(R.id.markview)).getMark() < 90);
    }

    @Test
    public void aPaymentMethodShowsItsTermsAndDoneOpensTheConfirmation() throws Exception {
        MetodePembayaranFragment methods = pickSeatOne();
        card("Indomaret").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView terms = (WebView) activity.findViewById(R.id.webview);
        // Picking a card loads that channel's terms into the web view.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("kasir Indomaret"));
        methods.onActionItemClicked(null, new RoboMenuItem(R.id.action_done));
        waitFor(() -> content() instanceof KonfirmasiFragment);
    }

    @Test
    public void confirmationAddsPromoFeeAndVoucher() throws Exception {
        KonfirmasiFragment konfirmasi = confirm("ATM/E-Banking");
        // The server's reply gives 100.000 minus a 10.000 discount plus a 5.000 fee, which is
        // 95.000.
        assertTrue(summary(), summary().contains("Harga \n:\n Rp 100.000\nDiskon \n:\n Rp 10.000\nBiaya layanan \n:\n Rp 5.000\nTotal \n:\n Rp 95.000\n"));

        EditText voucher = (EditText) konfirmasi.getView().findViewById(R.id.voucher);
        voucher.setText("NGAWUR");
        konfirmasi.getView().findViewById(R.id.button_voucher).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // An unknown voucher shows the server's message in a dialog, which the negative button
        // closes.
        assertEquals("Voucher tidak ditemukan",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        tapDialog(AlertDialog.BUTTON_NEGATIVE);

        voucher.setText("ZENA25");
        konfirmasi.getView().findViewById(R.id.button_voucher).performClick();
        // A valid voucher lowers the total to 70.000, that is 100.000 minus 35.000 plus 5.000.
        waitFor(() -> summary().contains("Total \n:\n Rp 70.000\n"));
        konfirmasi.getView().findViewById(R.id.button_voucher).performClick();
        waitFor(() -> konfirmasi.getView().findViewById(R.id.progress_voucher).getVisibility() == View.GONE);
        // Applying the same voucher again leaves the discount at 35.000, so it is not added twice.
        assertTrue(summary(), summary().contains("Diskon \n:\n Rp 35.000\n"));
        // The static context InfoPemesanan keeps must not be an activity.
        assertFalse(InfoPemesanan.mContext instanceof Activity);
    }

    @Test
    public void anAmountPromoIsTheDiscountItself() throws Exception {
        confirm("ATM/E-Banking");
        CariTravel tajur = (CariTravel) content().getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");
        tajur.id_jurusan = 12;
        // The same search is reused with route 12 and the confirmation is rebuilt. commitNow swaps
        // the fragment before the wait starts.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, KonfirmasiFragment.newInstance(tajur)).commitNow();
        waitFor(() -> content().getView().findViewById(R.id.button_pay).getVisibility() == View.VISIBLE);
        // On this route the server gives a 15.000 discount: 100.000 minus 15.000 plus 5.000 is
        // 90.000.
        assertTrue(summary(), summary().contains("Diskon \n:\n Rp 15.000\nBiaya layanan \n:\n Rp 5.000\nTotal \n:\n Rp 90.000\n"));
    }

    @Test
    public void withoutANetworkVoucherAndPayStayUsable() throws Exception {
        KonfirmasiFragment konfirmasi = confirm("ATM/E-Banking");
        // With no active network, neither the voucher nor the payment may leave the button or the
        // field disabled, and a no-network snackbar is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View pay = konfirmasi.getView().findViewById(R.id.button_pay);
        EditText voucher = (EditText) konfirmasi.getView().findViewById(R.id.voucher);
        voucher.setText("ZENA25");
        konfirmasi.getView().findViewById(R.id.button_voucher).performClick();
        assertTrue(pay.isEnabled() && voucher.isEnabled());
        payAndAgree();
        assertTrue(pay.isEnabled() && voucher.isEnabled());
        assertEquals(app.getString(R.string.message_no_network_connection), snackbar(activity));
    }

    @Test
    public void anATMBookingTakesTheSeatAndShowsTheSummary() throws Exception {
        confirm("ATM/E-Banking");
        payAndAgree();
        waitFor(() -> content() instanceof PemesananFragment && content().getView() != null);
        // The store was cleared before the test, so this is the first booking code, and it holds
        // seat 1.
        JSONObject booking = ApiServer.read().getJSONObject("bookings").getJSONObject("ZEN00001");
        assertEquals("1", booking.getJSONArray("penumpang").getJSONObject(0).getString("nomorKursi"));
        assertEquals("ZEN00001", text(R.id.kode_booking));
        assertEquals(booking.getString("kodePembayaran"), text(R.id.kode_pembayaran));
        assertEquals("Rp 95.000", text(R.id.total_bayar));
        assertEquals(booking.getString("batasPembayaran"), text(R.id.batas_pembayaran));
        // The summary shows the store's payment code and payment limit. The payment-steps card is
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_cara_pembayaran).getVisibility());

        activity.onBackPressed();
        // Back from the summary closes the activity instead of returning to the confirmation.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookingATakenSeatShowsTheError() throws Exception {
        confirm("ATM/E-Banking");
        // Seat 3 is booked only after the confirmation opens. The booking request then asks for a
        // seat that is already taken, and the server's refusal appears in a dialog.
        takeSeatThree();
        CariTravel taken = (CariTravel) content().getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");
        taken.nomor_kursi = "3";
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, KonfirmasiFragment.newInstance(taken)).commitNow();
        waitFor(() -> content().getView().findViewById(R.id.button_pay).getVisibility() == View.VISIBLE);
        payAndAgree();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kursi 3 sudah dipesan",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aGatewayBookingOpensThePaymentPageUntilTheSiteIsReached() throws Exception {
        confirm("Indomaret");
        payAndAgree();
        waitFor(() -> content() instanceof PembayaranFragment && content().getView() != null);
        WebView page = (WebView) activity.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // A gateway channel loads the stub server's payment page for the new booking instead of
        // showing the summary at once.
        assertEquals(System.getProperty("zena.api") + "/bayar/ZEN00001", url);
        String html = new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The page carries the address at which the app treats the payment as finished.
        assertTrue(html.contains("https://www.travel-app.example/dev/bayar/selesai"));

        shadowOf(page).getWebViewClient().onPageFinished(page, "https://vtweb.sandbox.veritrans.co.id/v2/pay_with_credit_card");
        // Finishing an unrelated page changes nothing; starting to load the finish address opens
        // the summary.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.travel-app.example/dev/bayar/selesai", null);
        waitFor(() -> content() instanceof PemesananFragment && content().getView() != null);
        Fragment summary = content();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds later the summary is still the same fragment, so it is not replaced again.
        assertSame(summary, content());
        assertEquals(View.GONE, activity.findViewById(R.id.card_cara_pembayaran).getVisibility());
        // The booking's payment status in the store is still 0, and the payment-steps card is
        // hidden.
        assertEquals(0, ApiServer.read().getJSONObject("bookings").getJSONObject("ZEN00001").getInt("statusPembayaran"));
    }
}
