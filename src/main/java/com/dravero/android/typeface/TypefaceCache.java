/*
 * Loads typefaces from the application's assets and keeps them in one shared map keyed by asset
 * path, so each font file is read once. getInstance lazily builds the single instance from the
 * application context, and get returns the cached typeface or loads and stores it.
 */
package com.dravero.android.typeface;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

final class TypefaceCache {

	private static TypefaceCache sInstance;
	private final Application mApplication;
	private final Hashtable<String, Typeface> mCache;

	private TypefaceCache(Application context) {
		mCache = new Hashtable<String, Typeface>();
		mApplication = context;
	}

	public synchronized Typeface get(String assetPath) {
		Typeface typeface = mCache.get(assetPath);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(mApplication.getAssets(),
						assetPath);
			} catch (Exception e) {
				// A failed load is not stored, so the next call for the same path tries the asset
				// again.
				return null;
			}
			mCache.put(assetPath, typeface);
		}
		return typeface;
	}

	public static synchronized TypefaceCache getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TypefaceCache((Application) context
					.getApplicationContext());
		}
		return sInstance;
	}
}
