/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): each hit is kept with the
 * current screen name; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("&cd", mScreenName);
        mHits.add(kept);
    }
}
