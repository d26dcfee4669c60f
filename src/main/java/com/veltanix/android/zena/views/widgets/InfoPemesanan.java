/*
 * Renders a travel booking summary from a CariTravel into a TableLayout, one TableRow per String
 * array. One-element arrays become bold section headers, and three-element arrays become label,
 * colon and value cells in a light font. After filling the table, createTableLayout calls cekData,
 * which only logs a longer field listing through Debug.i. That listing recomputes the total
 * instead of using total_bayar. Views are built with the static mContext, which getInstance fills
 * with the application context.
 */
package com.veltanix.android.zena.views.widgets;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.StringUtils;

import java.util.Date;

public class InfoPemesanan {

    /**
     * The first context passed wins. Later calls ignore ctx and return the same instance. Only
     * its application context is kept, so no activity stays held after it is destroyed.
     */
    public static InfoPemesanan mInstance = null;
    /**
     * Static, so it is shared by every instance. addTableRow uses it to create every TextView and
     * TableRow.
     */
    public static Context mContext;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized InfoPemesanan getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new InfoPemesanan(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The public constructor overwrites the shared static mContext with whatever context it is
     * given, without calling getApplicationContext.
     */
    public InfoPemesanan(Context context) {
        mContext = context;
    }

    /**
     * Rows are appended to whatever the table already holds, so calling this twice on the same
     * table shows every row twice.
     */
    public void createTableLayout(TableLayout tableLayout, CariTravel cariTravel) {

        // tgl_berangkat is a long that DateUtils.longToDate turns into a Date, then printed in the
        // dd-MM-yyyy pattern.
        Date date = DateUtils.longToDate(cariTravel.tgl_berangkat);

        // The Pembayaran row shows "-" when diskon equals harga, for example 150000 and 150000,
        // and payment_name otherwise. Money values are passed to toRupiahFormat as strings.
        String[][] mContent = {
                {"Data Keberangkatan"},
                {"Operator ", ":", cariTravel.agen},
                {"Keberangkatan ", ":", cariTravel.cabang},
                {"Tujuan ", ":", cariTravel.tujuan},
                {"Penumpang ", ":", cariTravel.jml_penumpang + " Orang"},
                {"Tanggal ", ":", DateUtils.getStringDate("dd-MM-yyyy", date)},
                {"Jam ", ":", cariTravel.jam_berangkat},
                {"No. kursi ", ":", cariTravel.nomor_kursi},
                {"Harga Tiket"},
                {"Harga ", ":", StringUtils.toRupiahFormat("" + cariTravel.harga)},
                {"Diskon ", ":", StringUtils.toRupiahFormat("" + cariTravel.diskon)},
                {"Biaya layanan ", ":", StringUtils.toRupiahFormat("" + cariTravel.biaya_layanan)},
                {"Total ", ":", StringUtils.toRupiahFormat("" + cariTravel.total_bayar)},
                {"Pembayaran ", ":", cariTravel.diskon == cariTravel.harga ? "-" : cariTravel.payment_name}, //Payment name
                {"Data Pemesan"},
                {"Nama ", ":", cariTravel.nama_pemesan},
                {"Email ", ":", cariTravel.email_pemesan},
                {"Hanphone ", ":", cariTravel.telp_pemesan},
                {"Penumpang ", ":", cariTravel.nama_penumpang},
        };

        // The table's display order is exactly the array order above.
        for (int i = 0; i < mContent.length; i++) {
            tableLayout.addView(addTableRow(mContent[i]));
        }

        // This runs after the rows are added and leaves the table untouched; it only writes log
        // output.
        cekData(cariTravel);
    }

    private void cekData(CariTravel cariTravel) {
        Date date = DateUtils.longToDate(cariTravel.tgl_berangkat);

        // This uses int arithmetic: harga 150000, diskon 20000 and biaya_layanan 5000 give 135000,
        // which can differ from the total_bayar shown in the table.
        int total = cariTravel.harga - cariTravel.diskon + cariTravel.biaya_layanan;
        // The same rows as the table, followed by booking fields that never appear on screen, such
        // as codes, payment, promo and session values.
        String[][] mContent = {
                {"Data Keberangkatan"},
                {"Operator ", ":", cariTravel.agen},
                {"Keberangkatan ", ":", cariTravel.cabang},
                {"Tujuan ", ":", cariTravel.tujuan},
                {"Penumpang ", ":", cariTravel.jml_penumpang + " Orang"},
                {"Tanggal ", ":", DateUtils.getStringDate("dd-MM-yyyy", date)},
                {"Jam ", ":", cariTravel.jam_berangkat},
                {"No. kursi ", ":", cariTravel.nomor_kursi},
                {"Harga Tiket"},
                {"Harga ", ":", StringUtils.toRupiahFormat("" + cariTravel.harga)},
                {"Diskon ", ":", StringUtils.toRupiahFormat("" + cariTravel.diskon)},
                {"Biaya layanan ", ":", StringUtils.toRupiahFormat("" + cariTravel.biaya_layanan)},
                {"Total ", ":", StringUtils.toRupiahFormat("" + total)},
                {"Pembayaran ", ":", cariTravel.diskon == cariTravel.harga ? "-" : cariTravel.payment_name}, //Payment name
                {"Data Pemesan"},
                {"Nama ", ":", cariTravel.nama_pemesan},
                {"Email ", ":", cariTravel.email_pemesan},
                {"Hanphone ", ":", cariTravel.telp_pemesan},
                {"Penumpang ", ":", cariTravel.nama_penumpang},
                {"Kode Agen ", ":", cariTravel.kode_agen},
                {"Kode Jadwal ", ":", cariTravel.kode_jadwal},
                {"Alamat pemesan ", ":", cariTravel.alamat_pemesan},
                {"Channel ", ":", cariTravel.channel},
                {"Payment name ", ":", cariTravel.payment_name},
                { "Payment ", ":", cariTravel.payment},
                {"Promo ", ":", cariTravel.promo+""},
                {"Voucher ", ":", cariTravel.voucher+""},
                {"id_layout ", ":", cariTravel.id_layout+""},
                {"kuota_session ", ":", cariTravel.kuota_session+""},
                {"kode_diskon ", ":", cariTravel.kode_diskon+""},
                {"ispp ", ":", cariTravel.ispp+""},
                {"balik ", ":", cariTravel.balik+""},
                {"id_jurusan", ":", cariTravel.id_jurusan+""},
        };

        // Every cell is logged on its own line, including headers and the ":" cells, so one
        // three-cell row produces three log lines.
        for (int i = 0; i < mContent.length; i++) {
            for (int z = 0; z < mContent[i].length; z++) {
                Debug.i(" + " + mContent[i][z]);
            }
        }
    }

    private TableRow addTableRow(String[] mContent) {

        TableRow tableRow = new TableRow(mContext);
        // These params are applied only to header cells, so only section headers get the top
        // margin.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes pixels, so this 16-pixel top gap is not scaled by screen density.
        params.setMargins(0, 16, 0, 0);

        for (int i = 0; i < mContent.length; i++) {

            TextView textView = new TextView(mContext);
            // The single-argument setTextSize is in scaled pixels (sp).
            textView.setTextSize(17);

            // Index 2 is the value cell; the leading space separates it from the ":" cell.
            if (i == 2)
                textView.setText(" " + mContent[i]);
            else
                textView.setText(mContent[i]);

            // single-cell rows are section headers
            if (mContent.length < 2) {
                // A header row has a single cell, so this cell alone carries the margin and the
                // bold font.
                textView.setLayoutParams(params);
                TypefaceHelper.getInstance().setTypeface(textView, R.string.font_bold);
            } else {
                // Label, colon and value cells all use the light font and no extra margin.
                TypefaceHelper.getInstance().setTypeface(textView, R.string.font_light);
            }

            tableRow.addView(textView);
        }
        return tableRow;
    }
}
