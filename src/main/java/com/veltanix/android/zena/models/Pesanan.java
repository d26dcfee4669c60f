/*
 * Turns booking responses into Unpaid or Paid objects, both subclasses of Pesanan, which is a
 * DisplayableItem, so either kind can be shown as an item. Callers get the shared instance through
 * getInstance and pass one booking's JSON object to renderUnpaid or renderPaid. Each method reads
 * fixed keys into a fresh result and only logs a failure. The unpaid path also copies the
 * paymentData object into a sorted map.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pesanan implements DisplayableItem, Serializable
{
    /**
     * Static, so Unpaid and Paid, which extend this class, share this one field and the Context
     * stored by the first getInstance call.
     */
    protected static Context mContext;

    protected static Pesanan mInstance;

    public Pesanan()
    {
    }

    public Pesanan(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call creates the instance and stores its Context; later calls return it
     * unchanged.
     */
    public static synchronized Pesanan getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new Pesanan(context);
        }
        return mInstance;
    }

    /**
     * The result is created before any key is read, so it is never null. On a missing or mistyped
     * key parsing stops there, the error is logged, and the partly filled object is returned. The
     * response keys hargaTiket and totalHarga are stored in harga and hargaTotal.
     */
    public Unpaid renderUnpaid(JSONObject res)
    {
        Unpaid unpaid = null;
        try
        {
            unpaid = new Unpaid();

            unpaid.kodeBooking = res.getString("kodeBooking");
            unpaid.kodePembayaran = res.getString("kodePembayaran");
            unpaid.harga = res.getInt("hargaTiket");
            unpaid.hargaTotal = res.getInt("totalHarga");
            unpaid.biayaAdmin = res.getInt("biayaAdmin");
            unpaid.diskon = res.getInt("diskon");
            unpaid.cabangAsal = res.getString("cabangAsal");
            unpaid.cabangTujuan = res.getString("cabangTujuan");
            unpaid.kotaAsal = res.getString("kotaAsal");
            unpaid.kotaTujuan = res.getString("kotaTujuan");
            unpaid.tanggalBerangkat = res.getString("tanggalBerangkat");
            unpaid.jamBerangkat = res.getString("jamBerangkat");
            unpaid.waktuPesan = res.getString("waktuPesan");
            unpaid.agen = res.getString("agen");

            JSONObject imgJsonObj = res.getJSONObject("agenImages");
            unpaid.agenPhotoBig = imgJsonObj.getString("big");
            unpaid.agenPhotoMedium = imgJsonObj.getString("medium");
            unpaid.agenPhotoSmall = imgJsonObj.getString("small");

            // All three passenger arrays are sized from the same JSON array and filled at the same
            // index, so entry i across them is one passenger. An empty penumpang array gives three
            // empty arrays.
            JSONArray penumpangJsonArray = res.getJSONArray("penumpang");
            unpaid.penumpangNama = new String[penumpangJsonArray.length()];
            unpaid.penumpangNomorKursi = new String[penumpangJsonArray.length()];
            unpaid.penumpangNomorTiket = new String[penumpangJsonArray.length()];
            for (int i = 0; i < penumpangJsonArray.length(); i++)
            {
                JSONObject obj = penumpangJsonArray.getJSONObject(i);
                unpaid.penumpangNama[i] = obj.getString("nama");
                unpaid.penumpangNomorKursi[i] = obj.getString("nomorKursi");
                unpaid.penumpangNomorTiket[i] = obj.getString("nomorTiket");
            }

            unpaid.statusPembayaran = res.getInt("statusPembayaran");
            unpaid.jenisPembayaran = res.getString("jenisPembayaran");
            unpaid.paymentChannel = res.getString("paymentChannel");
            unpaid.batasPembayaran = res.getString("batasPembayaran");
            unpaid.paymentUrl = res.getString("paymentUrl");

            JSONObject imgObj = res.getJSONObject("paymentImages");
            unpaid.paymentImage = imgObj.getString("android");

            // Only a non-empty object ("{}" has length 2) carries payment data
            String payData = res.getString("paymentData");
            if (payData.length() > 2)
            {
                // When paymentData is empty, payment_data stays null, so readers must check for
                // null. A TreeMap returns keys in sorted order, so keys "b" and "a" come back as
                // "a", then "b".
                unpaid.payment_data = new TreeMap<String, String>();
                JSONObject objectData = res.getJSONObject("paymentData");
                Iterator<String> iter = objectData.keys();
                while (iter.hasNext())
                {
                    String key = iter.next();
                    // Values are read with getString, so a number in paymentData is stored as its
                    // text; for example, 1000 becomes "1000".
                    String value = objectData.getString(key);

                    unpaid.payment_data.put(key, value);
                    Debug.i(key + "=" + value);
                }
            }
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return unpaid;
    }

    /**
     * Like renderUnpaid, this returns a Paid that is never null but may be only partly filled if a
     * key fails. It also reads the booker details and waktuPembayaran, keeps hargaTiket and
     * totalHarga under their response names, and reads no paymentChannel, batasPembayaran,
     * paymentUrl or paymentData.
     */
    public Paid renderPaid(JSONObject res)
    {
        Paid paid = null;
        try
        {
            paid = new Paid();

            paid.kodeBooking = res.getString("kodeBooking");
            paid.agen = res.getString("agen");

            JSONObject imgJsonObj = res.getJSONObject("agenImages");
            paid.agenPhotoBig = imgJsonObj.getString("big");
            paid.agenPhotoMedium = imgJsonObj.getString("medium");
            paid.agenPhotoSmall = imgJsonObj.getString("small");

            paid.hargaTiket = res.getInt("hargaTiket");
            paid.biayaAdmin = res.getInt("biayaAdmin");
            paid.totalHarga = res.getInt("totalHarga");

            paid.diskon = res.getInt("diskon");

            paid.cabangAsal = res.getString("cabangAsal");
            paid.cabangTujuan = res.getString("cabangTujuan");
            paid.kotaAsal = res.getString("kotaAsal");
            paid.kotaTujuan = res.getString("kotaTujuan");
            paid.tanggalBerangkat = res.getString("tanggalBerangkat");
            paid.jamBerangkat = res.getString("jamBerangkat");
            paid.waktuPesan = res.getString("waktuPesan");

            paid.namaPemesan = res.getString("namaPemesan");
            paid.alamatPemesan = res.getString("alamatPemesan");
            paid.emailPemesan = res.getString("emailPemesan");
            paid.telpPemesan = res.getString("telpPemesan");
            paid.statusPembayaran = res.getInt("statusPembayaran");
            paid.waktuPembayaran = res.getString("waktuPembayaran");
            paid.jenisPembayaran = res.getString("jenisPembayaran");

            paid.kodePembayaran = res.getString("kodePembayaran");

            JSONObject obj = res.getJSONObject("paymentImages");
            paid.paymentImage = obj.getString("android");

            // Passengers are read last, so any earlier failing key leaves the three arrays null
            // rather than empty.
            JSONArray penumpangJsonArray = res.getJSONArray("penumpang");

            paid.penumpangNama = new String[penumpangJsonArray.length()];
            paid.penumpangNomorKursi = new String[penumpangJsonArray.length()];
            paid.penumpangNomorTiket = new String[penumpangJsonArray.length()];

            for (int i = 0; i < penumpangJsonArray.length(); i++)
            {
                JSONObject objs = penumpangJsonArray.getJSONObject(i);

                paid.penumpangNama[i] = objs.getString("nama");
                paid.penumpangNomorKursi[i] = objs.getString("nomorKursi");
                paid.penumpangNomorTiket[i] = objs.getString("nomorTiket");
            }
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }

        return paid;
    }

}
