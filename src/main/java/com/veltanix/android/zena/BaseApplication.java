/*
 * Sets up app-wide services when the process starts: Paper storage, the typeface helper and
 * offline persistence for the Firebase database. The typeface helper is released again on
 * termination, and one analytics tracker is shared by every caller.
 */
package com.veltanix.android.zena;

import android.app.Application;

import com.dravero.android.typeface.TypefaceHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.FirebaseDatabase;

import io.paperdb.Paper;

public class BaseApplication extends Application {
	
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	
    private GoogleAnalytics mAnalytics;
	private Tracker mTracker;
	
    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        TypefaceHelper.initialize(this);
        // Persistence has to be enabled before any other use of the database instance, which is
        // why it happens here at startup.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
	
	@Override
    public void onTerminate() {
    	TypefaceHelper.destroy();
		super.onTerminate();
    }

 	/**
 	 * Synchronized so that two first calls at once still create only one tracker.
 	 */
 	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mAnalytics = GoogleAnalytics.getInstance(this);
			mTracker = mAnalytics.newTracker(PROPERTY_ID);
		}
		return mTracker;
	}
}
