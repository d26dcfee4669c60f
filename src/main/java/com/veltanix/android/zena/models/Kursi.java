package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Seat layout of a schedule: the column count and every cell in grid order. Type "S" is the
 * driver, "K" an empty cell, "B" a seat already booked; any other type is a free seat.
 */
public class Kursi {
    protected static Context mContext = null;
    protected static Kursi mInstance = null;

    public int cols;
    public ArrayList<KursiDetil> kursiList;

    public Kursi() {
    }

    public Kursi(Context context) {
        mContext = context;
    }

    public static synchronized Kursi getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Kursi(context);
        }
        return mInstance;
    }

    /**
     * The numbers in "kursi", each as both key and value.
     */
    public TreeMap<String, String> renderReserved(JSONObject results) {
        TreeMap<String, String> reserved = new TreeMap<>();
        try {
            JSONArray kursi = results.getJSONArray("kursi");
            for (int i = 0; i < kursi.length(); i++) {
                reserved.put(kursi.getString(i), kursi.getString(i));
            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }
        return reserved;
    }

    /**
     * Cells are sorted by row, then column; a seat in reserved becomes type "B".
     */
    public Kursi render(JSONObject results, TreeMap<String, String> reserved) {
        Kursi kursi = new Kursi();
        kursi.kursiList = new ArrayList<>();
        try {
            kursi.cols = results.getInt("cols");
            JSONArray cells = results.getJSONArray("kursi");
            for (int i = 0; i < cells.length(); i++) {
                JSONObject object = cells.getJSONObject(i);
                KursiDetil detil = new KursiDetil();
                detil.row = object.getInt("row");
                detil.col = object.getInt("col");
                detil.no = object.getString("no");
                detil.type = reserved.containsKey(detil.no) ? "B" : object.getString("type");
                kursi.kursiList.add(detil);
            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }
        Collections.sort(kursi.kursiList, new Comparator<KursiDetil>() {
            @Override
            public int compare(KursiDetil a, KursiDetil b) {
                return a.row != b.row ? a.row - b.row : a.col - b.col;
            }
        });
        return kursi;
    }
}
