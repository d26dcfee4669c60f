/*
 * Base class for the app's fragments that forwards toast, snackbar, network, loading-indicator,
 * analytics, toolbar and back-rule calls to the hosting BaseActivity, and swaps fragments inside a
 * container view. Every forwarder casts getActivity(), so the fragment must be attached to a
 * BaseActivity when called: detached, getActivity() is null and the call throws
 * NullPointerException, and any other host throws ClassCastException.
 */
package com.veltanix.android.zena.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.veltanix.android.zena.activities.BaseActivity;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

/**
 * The BaseActivity helpers for fragments, plus swapping fragments in a container.
 */
public class BaseFragment extends Fragment {

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public boolean isNetworkOn(Context context) {
        return getBaseActivity().isNetworkOn(context);
    }

    public void showToast(Context context, int message, boolean isLong) {
        getBaseActivity().showToast(context, message, isLong);
    }

    public void showToast(Context context, String message, boolean isLong) {
        getBaseActivity().showToast(context, message, isLong);
    }

    public void showSnackbar(View view, int message, boolean isLong) {
        getBaseActivity().showSnackbar(view, message, isLong);
    }

    public void showSnackbar(View view, String message, boolean isLong) {
        getBaseActivity().showSnackbar(view, message, isLong);
    }

    public boolean setLoadingIndicator(LoadingIndicator indicator, ImageView label, boolean show) {
        return getBaseActivity().setLoadingIndicator(indicator, label, show);
    }

    public boolean setLoadingIndicator(LoadingIndicator indicator, boolean show) {
        // For screens without a label image; BaseActivity skips the null label and toggles only
        // the indicator.
        return setLoadingIndicator(indicator, null, show);
    }

    public void sentScreenName(String name) {
        getBaseActivity().sentScreenName(name);
    }

    public void sentTracker(String category, String action, String label) {
        getBaseActivity().sentTracker(category, action, label);
    }

    public Toolbar getToolbar() {
        return getBaseActivity().getToolbar();
    }

    public void setIsLastActivities(boolean isLastActivities) {
        // The flag lives on the host activity, so it outlives this fragment and applies to every
        // later back or Up on that activity.
        getBaseActivity().setIsLastActivities(isLastActivities);
    }

    /**
     * Replaces the container's fragment; back brings the old one again.
     */
    public void changeFragment(int containerViewId, Fragment fragment) {
        // replace removes whatever fragments sit in the container, and addToBackStack(null)
        // records the swap without a name, so one back press reverses it.
        getFragmentManager().beginTransaction()
                .replace(containerViewId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void removeFragment(int containerViewId) {
        Fragment fragment = getFragmentManager().findFragmentById(containerViewId);
        if (fragment != null) {
            // The removal is not put on the back stack, so back cannot restore the fragment; an
            // empty container is left untouched.
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
