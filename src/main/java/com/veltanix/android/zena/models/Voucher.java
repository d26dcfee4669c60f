/*
 * Parses one voucher response into a Voucher holding its code, nominal, created, issued and
 * expired values and agen. getInstance supplies a shared instance that stores the first Context it
 * is given.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;

import org.json.JSONObject;

public class Voucher implements Serializable
{
    protected static Context mContext;

    protected static Voucher mInstance;

    public Voucher()
    {
    }

    public Voucher(Context context)
    {
        mContext = context;
    }

    public static synchronized Voucher getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new Voucher(context);
        }
        return mInstance;
    }

    /**
     * Returns a new Voucher every time. Keys are read in order and a failure is only logged, so
     * later fields keep null or 0; for example, a missing created also leaves issued, expired and
     * agen null.
     */
    public Voucher render(JSONObject res)
    {
        Voucher vct = new Voucher();

        try
        {
            vct.code = res.getString("code");
            vct.nominal = res.getInt("nominal");
            vct.created = res.getString("created");
            vct.issued = res.getString("issued");
            vct.expired = res.getString("expired");
            vct.agen = res.getString("agen");
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return vct;
    }

    public String code;
    public int nominal;
    public String created;
    public String issued;
    public String expired;
    public String agen;
}
