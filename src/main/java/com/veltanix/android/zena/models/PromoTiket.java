/*
 * Parses the promo array of a response into a list of PromoTiket entries, one for each array
 * element. Each entry gets its agent code and name, asal, tujuan, id_jurusan, tanggal, harga,
 * potongan, ispp, keterangan, three image sizes and terms. getInstance supplies a shared instance
 * to call render on; render always builds new objects and leaves that instance unchanged.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoTiket implements Serializable
{
    protected static Context mContext;

    protected static PromoTiket mInstance;

    public PromoTiket()
    {
    }

    public PromoTiket(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call creates the instance and stores its Context in the static field; later
     * calls return that same object and ignore their argument.
     */
    public static synchronized PromoTiket getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new PromoTiket(context);
        }
        return mInstance;
    }

    /**
     * An entry with a missing or mistyped key stops the loop, is dropped before it is added, and
     * is logged, so the list keeps only the entries before it; a failure in the third of five
     * entries gives two. A missing promo array gives an empty list, never null.
     */
    public ArrayList<PromoTiket> render(JSONObject res)
    {
        ArrayList<PromoTiket> lists = new ArrayList<PromoTiket>();
        try
        {
            JSONArray dataPromotiket = res.getJSONArray("promo");
            for (int i = 0; i < dataPromotiket.length(); i++)
            {
                JSONObject objPromotiket = dataPromotiket.getJSONObject(i);
                PromoTiket promo = new PromoTiket();
                promo.kode_agen = objPromotiket.getString("kode_agen");
                promo.nama_agen = objPromotiket.getString("nama_agen");
                promo.asal = objPromotiket.getString("asal");
                promo.tujuan = objPromotiket.getString("tujuan");
                promo.id_jurusan = objPromotiket.getInt("id_jurusan");
                promo.tanggal = objPromotiket.getString("tanggal");
                promo.harga = objPromotiket.getInt("harga");
                promo.potongan = objPromotiket.getInt("potongan");
                promo.ispp = objPromotiket.getInt("ispp");
                promo.keterangan = objPromotiket.getString("keterangan");

                // The image sizes come from a nested images object, and terms is read only after
                // them, so an entry without images is dropped even if its terms are present.
                JSONObject object = objPromotiket.getJSONObject("images");

                promo.imageBig = object.getString("big");
                promo.imageMedium = object.getString("medium");
                promo.imageSmall = object.getString("small");

                promo.terms = objPromotiket.getString("terms");

                lists.add(promo);
            }
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return lists;
    }

    public String kode_agen;
    public String nama_agen;
    public String asal;
    public String tujuan;
    public int id_jurusan;
    public String tanggal;
    public int harga;
    public int potongan;
    public int ispp;
    public String keterangan;
    public String imageBig;
    public String imageMedium;
    public String imageSmall;
    public String terms;
}
