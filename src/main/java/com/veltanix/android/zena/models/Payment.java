/*
 * Parses payment data from JSON responses. render turns the channel array into a list of Payment
 * entries, each with its kode, nama, terms and android logo, while renderAdmin reads the fee
 * settings admin, percent and pertiket together with agen and channel. Both methods return new
 * objects, and getInstance only supplies a shared instance to call them on, storing the first
 * Context it gets.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment implements Serializable
{
    protected static Context mContext;

    protected static Payment mInstance;

    public Payment()
    {
    }

    public Payment(Context context)
    {
        mContext = context;
    }

    public static synchronized Payment getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new Payment(context);
        }
        return mInstance;
    }

    /**
     * If an entry lacks a key, the loop stops and the list keeps only the entries before it, so a
     * failure in the third of five entries gives two. A missing channel array gives an empty list,
     * never null.
     */
    public ArrayList<Payment> render(JSONObject res)
    {
        ArrayList<Payment> lists = new ArrayList<Payment>();

        try
        {
            JSONArray dataPayment = res.getJSONArray("channel");
            for (int i = 0; i < dataPayment.length(); i++)
            {
                JSONObject obj = dataPayment.getJSONObject(i);
                Payment pay = new Payment();
                pay.kode = obj.getString("kode");
                pay.nama = obj.getString("nama");
                pay.terms = obj.getString("terms");

                JSONObject imgObj = obj.getJSONObject("images");
                pay.logo = imgObj.getString("android");
                lists.add(pay);
            }

        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return lists;
    }

    /**
     * Returns a new Payment every time. Fields after a failing key keep their defaults (null, 0 or
     * 0.0), and client is never set here.
     */
    public Payment renderAdmin(JSONObject res)
    {
        Payment payment = new Payment();
        try
        {
            payment.agen = res.getString("agen");
            payment.channel = res.getString("channel");
            payment.admin = res.getInt("admin");

            payment.percent = res.getDouble("percent");

            payment.pertiket = res.getInt("pertiket");
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return payment;
    }

    public String kode;
    public String nama;
    public String logo;
    public String terms;
    public int pertiket;
    public double percent;
    public String channel;
    public int admin;
    public String client;
    public String agen;

}
