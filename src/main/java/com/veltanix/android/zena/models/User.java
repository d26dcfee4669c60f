/*
 * Parses login and registration responses into User objects. render reads the register flag and,
 * only when it is "0", the tokens, the profile fields and three photo sizes; renderDaftar reads
 * the tokens and profile fields but no flag and no photos. getInstance keeps one shared instance
 * and its Context, and both methods return new objects.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable
{
    private static Context mContext;

    private static User mInstance;

    public User()
    {
    }

    public User(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call stores its Context; every later call returns the existing instance
     * unchanged.
     */
    public static synchronized User getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new User(context);
        }
        return mInstance;
    }

    /**
     * Always returns a new User. If register is missing, the error is logged and every field stays
     * null. Any value other than "0" leaves every field except register null, so callers must
     * check register before using the tokens.
     */
    public User render(JSONObject res)
    {
        User user = new User();
        try
        {
            user.register = res.getString("register");
            // Account details are only present for an already registered user
            if (user.register.equals("0"))
            {
                user.accessToken = res.getString("accessToken");
                user.accessTokenSecret = res.getString("accessTokenSecret");
                user.userId = res.getString("userId");
                user.userName = res.getString("userName");
                user.userEmail = res.getString("userEmail");
                user.userAddress = res.getString("userAddress");
                user.userCity = res.getString("userCity");
                user.userPhone = res.getString("userPhone");

                // userPhoto is read last, so a missing photo object still leaves the tokens and
                // profile fields set and only the photo fields null.
                JSONObject userPhoto = res.getJSONObject("userPhoto");
                user.userPhotoBig = userPhoto.getString("big");
                user.userPhotoMedium = userPhoto.getString("medium");
                user.userPhotoSmall = userPhoto.getString("small");
            }
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return user;
    }

    /**
     * Leaves register and the photo fields null. A failing key stops parsing there, so every later
     * field also stays null.
     */
    public User renderDaftar(JSONObject res)
    {
        User user = new User();
        try
        {
            user.accessToken = res.getString("accessToken");
            user.accessTokenSecret = res.getString("accessTokenSecret");
            user.userId = res.getString("userId");
            user.userName = res.getString("userName");
            user.userEmail = res.getString("userEmail");
            user.userAddress = res.getString("userAddress");
            user.userCity = res.getString("userCity");
            user.userPhone = res.getString("userPhone");
        }
        catch (Exception ex)
        {
            Debug.e(ex.getMessage());
        }
        return user;
    }

    public String userId;
    public String userName;
    public String userEmail;
    public String userAddress;
    public String userCity;
    public String userPhone;
    public String accessToken;
    public String accessTokenSecret;
    public String userPhotoBig;
    public String userPhotoMedium;
    public String userPhotoSmall;
    public String register;
}
