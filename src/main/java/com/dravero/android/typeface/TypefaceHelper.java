/*
 * Keeps one application-wide instance that sets a single typeface on every TextView found in a
 * view tree. initialize must run before getInstance, which throws otherwise, and destroy clears
 * the instance so getInstance throws again until the next initialize. setTypeface reads the asset
 * path from the string resource through the application, loads the typeface through TypefaceCache,
 * and apply walks the tree depth-first, recursing into each ViewGroup.
 */
package com.dravero.android.typeface;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the app's assets on every TextView of a view tree. The font is named by a
 * string resource that holds its asset path; fonts come through TypefaceCache.
 */
public class TypefaceHelper {

    private static TypefaceHelper sInstance;
    private final Application mApplication;

    private TypefaceHelper(Application application) {
        mApplication = application;
    }

    public static synchronized void initialize(Application application) {
        sInstance = new TypefaceHelper(application);
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public static synchronized TypefaceHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("TypefaceHelper.initialize must be called first");
        }
        return sInstance;
    }

    public void setTypeface(Activity activity, int fontPathString) {
        setTypeface(activity.getWindow().getDecorView(), fontPathString);
    }

    public void setTypeface(View view, int fontPathString) {
        apply(view, TypefaceCache.getInstance(mApplication).get(mApplication.getString(fontPathString)));
    }

    private static void apply(View view, Typeface typeface) {
        // TextView is tested before ViewGroup, and a view that is neither, such as an ImageView,
        // is left as it is.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
