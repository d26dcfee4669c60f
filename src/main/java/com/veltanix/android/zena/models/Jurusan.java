/*
 * Holds one entry of the jurusan array: id, code, origin and destination city and branch codes,
 * jadwal text, ticket price and admin fee. Unlike the neighbouring models it is not Serializable,
 * so it cannot go into a Bundle as a Serializable extra. getKotaTujuan supplies the sort key for
 * JurusanComparator.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Jurusan {

    private static Context mContext = null;
    private static Jurusan mInstance = null;

    public int id;
    public String kode;
    public String kotaAsal;
    public String kotaTujuan;
    public String cabangAsal;
    public String cabangTujuan;
    public String jadwal;
    public int hargaTiket;
    public int biayaAdmin;

    public Jurusan() {
    }

    public Jurusan(Context context) {
        this.mContext = context;
    }

    public static synchronized Jurusan getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Jurusan(context);
        }
        return mInstance;
    }

    /**
     * Keeps only entries whose cabangAsal equals kodeCabang exactly: with kodeCabang A, an entry
     * from B is skipped. A null kodeCabang matches nothing and gives an empty list. An entry
     * without cabangAsal ends parsing even though it would have been skipped.
     */
    public ArrayList<Jurusan> render(JSONObject results, String kodeCabang) {
        ArrayList<Jurusan> list = new ArrayList<>();
        try {
            JSONArray jurusan = results.getJSONArray("jurusan");
            for (int i = 0; i < jurusan.length(); i++) {
                JSONObject object = jurusan.getJSONObject(i);
                if (object.getString("cabangAsal").equals(kodeCabang)) {
                    Jurusan jur = new Jurusan();
                    jur.id = object.getInt("id");
                    jur.kode = object.getString("kode");
                    jur.kotaAsal = object.getString("kotaAsal");
                    jur.kotaTujuan = object.getString("kotaTujuan");
                    jur.cabangAsal = object.getString("cabangAsal");
                    jur.cabangTujuan = object.getString("cabangTujuan");
                    jur.jadwal = object.getString("jadwal");
                    jur.hargaTiket = object.getInt("hargaTiket");
                    jur.biayaAdmin = object.getInt("biayaAdmin");
                    list.add(jur);
                }
            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }

        return list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKotaTujuan() {
        return kotaTujuan;
    }
}
