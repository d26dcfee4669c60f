/*
 * Checks the app's request signing, its error event when the server cannot be reached, and the
 * pure helpers for money, dates, text fields, seat layouts, branches and schedules. get sends a
 * GET through Connection and waits on the EventBus reply, reusing CekBookingTest.Reply in the same
 * register, send, wait, unregister order as a booking. The render tests build JSON by hand so each
 * case, such as a null phone or an out-of-order seat grid, is shown by a single entry.
 */
package com.veltanix.android.zena;

import android.widget.EditText;

import com.veltanix.android.zena.models.Cabang;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.models.Kursi;
import com.veltanix.android.zena.models.KursiDetil;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    private ConnectionEvent get(String url, String type) throws Exception {
        CekBookingTest.Reply reply = new CekBookingTest.Reply();
        EventBus.getDefault().register(reply);
        Connection.getInstance(app).GET(url, type);
        waitFor(() -> reply.event != null);
        EventBus.getDefault().unregister(reply);
        return reply.event;
    }

    @Test
    public void signedRequestsPassAndAlteredOnesAreRefused() throws Exception {
        TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(app, "https://api.ticketing.example/v2/agen/cabang.json");
        signedUrl.addParam("kode", "ZEN");
        String url = signedUrl.getSignedUrl(1);
        // Signing the same parameters twice gives the same URL, so signatures are deterministic.
        assertEquals(url, signedUrl.getSignedUrl(1));
        ConnectionEvent ok = get(url, "CABANG");
        assertEquals("OK", ok.status);
        assertEquals("CABANG", ok.type);
        assertEquals(4, ok.response.getJSONArray("cabang").length());

        // Changing a parameter after signing makes the server refuse it; the type comes back as
        // the empty string passed in.
        ConnectionEvent refused = get(url.replace("kode=ZEN", "kode=BRT"), "");
        assertEquals("ERROR", refused.status);
        assertEquals("Signature tidak valid", refused.message);
        assertEquals("", refused.type);

        TiketuxSignedUrl plain = new TiketuxSignedUrl(app, "https://api.ticketing.example/v2/agen/cabang.json");
        plain.addParam("kode", "BRT");
        // A request freshly signed with kode BRT passes and returns a single branch.
        assertEquals(1, get(plain.getSignedUrl(2), "").response.getJSONArray("cabang").length());
    }

    @Test
    public void anUnreachableServerGivesAnError() throws Exception {
        String base = System.getProperty("zena.api");
        // Nothing is expected to answer on this local port, so the request fails as a connection
        // error.
        System.setProperty("zena.api", "http://127.0.0.1:9");
        try {
            TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(app, "https://api.ticketing.example/v2/agen.json");
            ConnectionEvent event = get(signedUrl.getSignedUrl(1), "AGEN");
            assertEquals("ERROR", event.status);
            // The failure event keeps the type the caller passed, so listeners can tell which
            // request failed.
            assertEquals("AGEN", event.type);
        } finally {
            System.setProperty("zena.api", base);
        }
    }

    @Test
    public void moneyDatesAndFieldsFollowTheirFormats() {
        // Rupiah amounts get an "Rp " prefix with dots as thousands separators, from an int or a
        // numeric string.
        assertEquals("Rp 1.250.000", StringUtils.toRupiahFormat(1250000));
        assertEquals("Rp 0", StringUtils.toRupiahFormat("0"));
        // One millisecond before today is raised to today, as is null, while a date three days
        // ahead comes back unchanged.
        Date yesterday = new Date(DateUtils.today().getTime() - 1);
        assertEquals(DateUtils.today(), DateUtils.checkDate(yesterday));
        assertEquals(DateUtils.today(), DateUtils.checkDate(null));
        Date later = new Date(DateUtils.today().getTime() + 3 * 24 * 3600 * 1000L);
        assertEquals(later, DateUtils.checkDate(later));
        assertEquals("18 Desember 2026", DateUtils.getStringDate("2026-12-18"));
        // A string that is not a date comes back as it was.
        assertEquals("kemarin", DateUtils.getStringDate("kemarin"));
        EditText field = new EditText(app);
        field.setText("   ");
        // Whitespace-only text fails validateText, while surrounding spaces do not fail
        // validateEmail; a domain without a dot does.
        assertFalse(StringUtils.validateText(field));
        field.setText(" budi@example.com ");
        assertTrue(StringUtils.validateEmail(field));
        field.setText("budi@example");
        assertFalse(StringUtils.validateEmail(field));
    }

    @Test
    public void seatLayoutsAreSortedIntoTheGridAndBookedSeatsBlocked() throws Exception {
        // Cells are given out of order; sorted by row then column they are S at (1,1), seat 1 at
        // (1,2), seat 3 at (2,1) and K at (2,2).
        JSONArray cells = new JSONArray()
                .put(new JSONObject().put("row", 2).put("col", 1).put("no", "3").put("type", "P"))
                .put(new JSONObject().put("row", 1).put("col", 2).put("no", "1").put("type", "P"))
                .put(new JSONObject().put("row", 1).put("col", 1).put("no", "S").put("type", "S"))
                .put(new JSONObject().put("row", 2).put("col", 2).put("no", "").put("type", "K"));
        // Seat 3 is listed as taken, so render turns its type from P into B.
        TreeMap<String, String> reserved = Kursi.getInstance(app).renderReserved(new JSONObject().put("kursi", new JSONArray().put("3")));
        Kursi kursi = Kursi.getInstance(app).render(new JSONObject().put("cols", 2).put("kursi", cells), reserved);
        assertEquals(2, kursi.cols);
        StringBuilder grid = new StringBuilder();
        for (KursiDetil seat : kursi.kursiList) {
            grid.append(seat.no).append(':').append(seat.type).append(' ');
        }
        // The empty-numbered K cell stays in the grid and gives the ":K " at the end.
        assertEquals("S:S 1:P 3:B :K ", grid.toString());
    }

    /**
     * telp is an Object so a case can pass JSON null, a single string or an array.
     */
    private static JSONObject branch(String kode, Object telp) throws Exception {
        return new JSONObject().put("kota", "Bandung").put("kode", kode).put("nama", kode).put("alamat", "-")
                .put("telp", telp).put("fax", "-").put("posisi", "");
    }

    private static JSONObject schedule(String kode, Object promo) throws Exception {
        return new JSONObject().put("kode", kode).put("jam_berangkat", "06:00").put("layout_kursi", "L8")
                .put("jumlah_kursi", 8).put("jumlah_booking", 0).put("harga_tiket", 100000).put("layout_id", "1")
                .put("promo", promo);
    }

    @Test
    public void branchesAndSchedulesWithoutAnArrayStayInTheList() throws Exception {
        // A null phone becomes a null array, a string becomes one element and an array keeps its
        // elements; none of the three is dropped.
        JSONArray branches = new JSONArray().put(branch("A", JSONObject.NULL)).put(branch("B", "022123456"))
                .put(branch("C", new JSONArray().put("0221").put("0222")));
        ArrayList<Cabang> cabang = Cabang.getInstance(app).render(new JSONObject().put("cabang", branches));
        assertEquals(3, cabang.size());
        assertNull(cabang.get(0).telp);
        assertEquals("022123456", cabang.get(1).telp[0]);
        assertEquals("0222", cabang.get(2).telp[1]);

        // A null promo becomes null and an empty string is accepted, so both schedules stay in the
        // list.
        JSONArray schedules = new JSONArray().put(schedule("S1", JSONObject.NULL)).put(schedule("S2", ""));
        ArrayList<Jadwal> jadwal = Jadwal.getInstance(app).render(new JSONObject().put("jadwal", schedules));
        assertEquals(2, jadwal.size());
        assertNull(jadwal.get(0).promo);
    }
}
