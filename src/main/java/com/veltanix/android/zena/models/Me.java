/*
 * Parses the signed-in profile from a JSON response into a Me object, while getInstance keeps one
 * shared instance whose Context goes into a static field shared by every Me.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;

import org.json.JSONObject;

public class Me implements Serializable
{
    protected static Context mContext;

    protected static Me mInstance;

    public Me()
    {
    }

    public Me(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call builds the instance and stores its Context; later calls return that same
     * object and ignore their argument.
     */
    public static synchronized Me getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new Me(context);
        }
        return mInstance;
    }

    /**
     * Always returns a new Me, never this one. Keys under "me" are read in order, so a missing or
     * mistyped key stops parsing there: earlier fields stay set, later ones keep null or 0, and
     * the error is only logged.
     */
    public Me render(JSONObject res)
    {
        Me me = new Me();
        try
        {
            JSONObject dataMe = res.getJSONObject("me");
            me.id = dataMe.getString("id");
            me.name = dataMe.getString("name");
            me.email = dataMe.getString("email");
            me.address = dataMe.getString("address");
            me.city = dataMe.getString("city");
            me.phone = dataMe.getString("phone");
            me.totalTrip = dataMe.getInt("totalTrip");
            me.totalBooking = dataMe.getInt("totalBooking");
            me.totalReview = dataMe.getInt("totalReview");
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return me;
    }

    public String id;
    public String name;
    public String email;
    public String address;
    public String city;
    public String phone;
    /**
     * render never fills photos, so it stays null.
     */
    public String photos;
    public int totalTrip;
    public int totalBooking;
    public int totalReview;
}
