package com.veltanix.android.zena.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the user's details from the store that BaseActivity.getSharedPreferences() writes, and
 * the push token that ZenaActivity keeps in "private_pref". Unset values read as "".
 */
public class PreferencesManager {

    private final Context mContext;

    private PreferencesManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A fresh reader each call, so it always reads through the caller's own application.
     */
    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String getUsername() {
        return getPreferences().getString("username", "");
    }

    public String getEmail() {
        return getPreferences().getString("useremail", "");
    }

    public String getPhone() {
        return getPreferences().getString("userphone", "");
    }

    public String getGcmID() {
        return mContext.getSharedPreferences("private_pref", Context.MODE_PRIVATE).getString("gcmtokenkey", "");
    }
}
