/*
 * Holds one entry of the jadwal array: code, jam_berangkat, seat layout, seat and booking counts,
 * ticket price, layout id and an optional promo. render builds new Jadwal objects, and the
 * getInstance object only receives the call. render never fills promopp, so it stays null.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Jadwal implements Serializable {
    protected static Context mContext = null;
    protected static Jadwal mInstance = null;

    public String kode;
    public String jam_berangkat;
    public String layout_kursi;
    public int jumlah_kursi;
    public int jumlah_booking;
    public int harga_tiket;
    public Promopp promopp;
    public Promo promo;
    public String layout_id;

    public Jadwal() {
    }

    public Jadwal(Context context) {
        this.mContext = context;
    }

    public static synchronized Jadwal getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Jadwal(context);
        }
        return mInstance;
    }

    /**
     * A failing entry ends the loop. Entries already added are returned, and that entry and all
     * later ones are lost.
     */
    public ArrayList<Jadwal> render(JSONObject results) {
        ArrayList<Jadwal> mJadwals = new ArrayList<>();
        // Logs the whole response before parsing.
        Debug.i(results.toString());
        try {
            JSONArray jadwalArray = results.getJSONArray("jadwal");
            for (int i = 0; i < jadwalArray.length(); i++) {
                JSONObject object = jadwalArray.getJSONObject(i);
                Jadwal jadwal = new Jadwal();
                jadwal.kode = object.getString("kode");
                jadwal.jam_berangkat = object.getString("jam_berangkat");
                jadwal.layout_kursi = object.getString("layout_kursi");
                jadwal.jumlah_kursi = object.getInt("jumlah_kursi");
                jadwal.jumlah_booking = object.getInt("jumlah_booking");
                jadwal.harga_tiket = object.getInt("harga_tiket");
                jadwal.layout_id = object.getString("layout_id");

                String promo = object.getString("promo");
                // A value shorter than two characters, or JSON null, means no promo is given.
                if (promo.length() < 2 || object.isNull("promo")) {
                    jadwal.promo = null;
                } else {
                    // If promo is text of two or more characters that is not an array, this throws
                    // and ends parsing of the whole list.
                    JSONArray promoArray = object.getJSONArray("promo");
                    for (int j = 0; j < promoArray.length(); j++) {
                        JSONObject promoObj = promoArray.getJSONObject(j);
                        // Only the last promo object is kept. With three objects, the third
                        // becomes the promo and the first two are read but dropped. An empty array
                        // passes the length check above but runs no loop, so promo stays null.
                        if (j == promoArray.length() - 1) {
                            Promo prm = new Promo();
                            prm.kode = promoObj.getString("kode");
                            prm.nama = promoObj.getString("nama");
                            prm.ispp = promoObj.getInt("ispp");
                            prm.kursi = promoObj.getString("kursi");
                            prm.kuota_id = promoObj.getString("kuota_id");
                            prm.kuota = promoObj.getInt("kuota");
                            prm.prioritas = promoObj.getInt("prioritas");
                            prm.potongan = promoObj.getInt("potongan");
                            jadwal.promo = prm;
                            Debug.i(prm.kode);
                        }
                    }
                }
                mJadwals.add(jadwal);

            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }
        return mJadwals;
    }
}
