/*
 * Base class that the app's screens extend to share toolbar setup, messages, network and keyboard
 * helpers, the loading indicator and analytics hits. setToolbar must run after a layout holding
 * R.id.toolbar has been set, since it looks the toolbar up and installs it as the action bar, and
 * getToolbar returns null before that. The isLastActivities flag governs both Up and back:
 * onOptionsItemSelected routes home to onBackPressed, which either finishes the activity or falls
 * back to the default back handling. Analytics calls go to the tracker that BaseApplication holds.
 */
package com.veltanix.android.zena.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.veltanix.android.zena.BaseApplication;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

/**
 * Shared helpers of every screen: the toolbar, the user's preferences, messages, the loading
 * indicator and analytics. Up and back close the screen; once a booking has been made
 * (setIsLastActivities), they close the whole activity instead of going back into the forms.
 */
public class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * False by default, so back pops fragments and returns to the previous screen as usual until
     * some screen sets it.
     */
    private boolean isLastActivities = false;

    public void setToolbar(boolean homeAsUp) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // This works only after setSupportActionBar above, which makes the toolbar the action bar
        // that this call configures.
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void setSubActivity(int title) {
        setSubActivity(getString(title));
    }

    public void setSubActivity(String title) {
        // Installs the toolbar itself with the Up arrow on, so callers need not call setToolbar
        // first.
        setToolbar(true);
        getSupportActionBar().setTitle(title);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * The app's one store of the user's details: username, useremail and userphone.
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void setIsLastActivities(boolean isLastActivities) {
        this.isLastActivities = isLastActivities;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isLastActivities) {
            // finish closes the activity at once, so any fragments left on its back stack are not
            // popped one by one.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void showToast(Context context, int message, boolean isLong) {
        showToast(context, context.getString(message), isLong);
    }

    public void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(View view, int message, boolean isLong) {
        showSnackbar(view, getString(message), isLong);
    }

    /**
     * Without a view, such as when nothing has focus, the screen's content anchors it.
     */
    public void showSnackbar(View view, String message, boolean isLong) {
        if (view == null) {
            // android.R.id.content is the frame that holds the layout given to setContentView.
            view = findViewById(android.R.id.content);
        }
        Snackbar.make(view, message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public boolean isNetworkOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check is
        // needed; a known network that is not connected also gives false.
        return info != null && info.isConnected();
    }

    public void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows or hides the indicator and its label together, and returns show.
     */
    public boolean setLoadingIndicator(LoadingIndicator indicator, ImageView label, boolean show) {
        // The label is optional, and BaseFragment's two-argument overload passes null here.
        if (label != null) {
            label.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // GONE rather than INVISIBLE, so the hidden views take no space in the layout.
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        // Returning show lets a caller store its loading state in the same statement, e.g.
        // isLoading = setLoadingIndicator(indicator, label, true).
        return show;
    }

    private Tracker getTracker() {
        // The cast needs BaseApplication to be the app's application class; otherwise this throws
        // ClassCastException.
        return ((BaseApplication) getApplication()).getDefaultTracker();
    }

    public void sentScreenName(String name) {
        getTracker().setScreenName(name);
        // The screen name is set on the tracker before sending, so this screen-view hit and later
        // hits from the same tracker carry it.
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sentTracker(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
