/*
 * Holds a branch's city, code, name, address, phone numbers, fax and position text, and builds the
 * list from a JSON object's cabang array. As in the sibling models, the getInstance object only
 * receives the render call, and render fills new Cabang objects. A JSON error ends parsing and
 * returns the branches read before it.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cabang implements Serializable {
    protected static Context mContext = null;
    protected static Cabang mInstance = null;

    public String kota;
    public String kode;
    public String nama;
    public String alamat;
    public String[] telp;
    public String fax;
    public String posisi;

    public Cabang() {
    }

    public Cabang(Context context) {
        this.mContext = context;
    }

    public static synchronized Cabang getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Cabang(context);
        }
        return mInstance;
    }

    /**
     * A branch is added only after every key is read, so a failure drops that branch and all later
     * ones but keeps the earlier ones.
     */
    public ArrayList<Cabang> render(JSONObject results) {
        ArrayList<Cabang> list = new ArrayList<>();
        try {
            JSONArray cabang = results.getJSONArray("cabang");
            for (int i = 0; i < cabang.length(); i++) {
                JSONObject object = cabang.getJSONObject(i);
                Cabang cab = new Cabang();
                cab.kota = object.getString("kota");
                cab.kode = object.getString("kode");
                cab.nama = object.getString("nama");
                cab.alamat = object.getString("alamat");

                String telp = object.getString("telp");
                // A value of two characters or fewer, such as an empty array "[]", or JSON null
                // leaves telp null rather than an empty array.
                if (telp.length() > 2 && !object.isNull("telp")) {
                    // Re-read as an array; a single number given as plain text is its one entry.
                    JSONArray telpArray = object.optJSONArray("telp");
                    // For example, telp given as the text 0211234 is not an array, so it becomes a
                    // one-entry array. A JSON array of two numbers yields two strings.
                    if (telpArray == null) telpArray = new JSONArray().put(telp);
                    cab.telp = new String[telpArray.length()];
                    for (int j = 0; j < telpArray.length(); j++) {
                        cab.telp[j] = telpArray.getString(j);
                    }
                } else {
                    cab.telp = null;
                }

                cab.fax = object.getString("fax");
                cab.posisi = object.getString("posisi");
                list.add(cab);
            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }

        return list;
    }
}
