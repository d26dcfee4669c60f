/*
 * Runs the app's main screen: a two-tab pager for the search and agent pages, shown in the
 * toolbar, plus push-token upkeep and a few menu actions. On create it reads the Firebase token,
 * stores it under "gcmtokenkey" in "private_pref" and posts it to a register endpoint; a local
 * "tokenReceiver" broadcast repeats that store-and-post whenever a new token arrives. When started
 * with push extras it reports the push id and stored token to a receive endpoint, and shows an
 * image dialog if title, message and image URL are all non-empty. The booking check dialog's
 * button presses come back through EventBus, which this activity listens on only between onResume
 * and onPause.
 */
package com.veltanix.android.zena.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.fragments.AgenFragment;
import com.veltanix.android.zena.fragments.AlertDialogFragment;
import com.veltanix.android.zena.fragments.CariTravelFragment;
import com.veltanix.android.zena.models.AlertDialogAction;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.PreferencesManager;
import com.veltanix.android.zena.utils.StringUtils;
import com.veltanix.android.zena.views.widgets.CustomViewPager;
import com.veltanix.android.zena.views.widgets.TabBarView;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * Holds the token and push state as instance fields, shared by onCreate, the broadcast receiver
 * and postFcmId.
 */
public class ZenaActivity extends BaseActivity {

    /**
     * Set in onCreate and given the SectionsPagerAdapter, so it always carries exactly the two
     * pages that adapter defines.
     */
    public CustomViewPager mViewPager;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private LayoutInflater mLayoutInflater;

    private View mTabView;
    private TabBarView mTabBarView;
    /**
     * Both stay null until the booking check dialog is first built, and each new dialog rebinds
     * them, so onEvent always validates the fields of the latest dialog.
     */
    private EditText mKodeBooking, mEmail;

    private int versionCode = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgo);

        setToolbar(false);

        // Runs before the extras are handled, and it also calls postFcmId, so every creation of
        // this screen sends one register post, even when the token is still null.
        retrieveRegId();

        // The receiver reacts only to local broadcasts with the action "tokenReceiver" and reads
        // their "token" extra.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("tokenReceiver")
        );

        // Extras are present only when the activity is started with them. Each of the five values
        // is read with an empty default, so the equals checks below compare against strings, not
        // null.
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("com.veltanix.android.zenatitle", "");
            message = getIntent().getExtras().getString("com.veltanix.android.zenamessage", "");
            url = getIntent().getExtras().getString("com.veltanix.android.zenaurl", "");
            code = getIntent().getExtras().getString("com.veltanix.android.zenacode", "");
            push_id = getIntent().getExtras().getString("com.veltanix.android.zenapush_id", "");

            try {
                // This local url hides the url field only inside the try block. The
                // showDialogPromo(url) call below uses the field, which holds the image URL from
                // the extras, not this endpoint.
                String url = "https://api.ticketing.example/v2/fcm/receive.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(this, url);

                // The token is read from the same "private_pref" key that retrieveRegId writes
                // above. That call must come first, or this post sends the empty default as reg_id.
                String gcmtoken = getSharedPreferences("private_pref", MODE_PRIVATE).getString("gcmtokenkey", "");
                signedUrl.addParam("push_id", push_id);
                signedUrl.addParam("reg_id", gcmtoken);

                // The StringEntity constructor can throw, and so can the signing and the post; the
                // catch below takes all of these, so a failed report only logs and the screen
                // still builds.
                StringEntity params = new StringEntity(signedUrl.getSignedPost(1));

                Connection.getInstance(this).POST(this, url, params);

            } catch (Exception e) {
                Debug.e("Error", e.getMessage());
            }

            // Example: title "Promo", message "Diskon" and an empty url give no dialog, because
            // all three must be non-empty.
            if (!title.equals("") && !message.equals("") && !url.equals("")) {
                showDialogPromo(url);
            }
        }

        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.pager);

        mTabView = mLayoutInflater.inflate(R.layout.toolbar_tab, null);
        mTabBarView = (TabBarView) mTabView.findViewById(R.id.tab_bar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // The adapter is attached before the pager is handed to the tab bar, so the pager already
        // has its pages when the tab bar receives it.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabBarView.setViewPager(mViewPager);
        getToolbar().addView(mTabView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means dialog actions reach onEvent only
        // while this screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering comes before super.onPause, so no event is delivered while the activity is
        // pausing.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The token receiver registered in onCreate goes with this instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * This handles the buttons of the cek booking dialog. mKodeBooking and mEmail are the fields
     * bound when onOptionsItemSelected builds that dialog. Only its "POSITIVE" leads anywhere, and
     * other actions and other dialogs' actions are ignored.
     */
    public void onEvent(AlertDialogAction event) {
        if (event.action.equals("POSITIVE") && event.type.equals("CEK_BOOKING")) {
            // Emptiness is checked before format, so an empty email gets the "tidak boleh kosong"
            // toast, not the format one.
            if (StringUtils.validateText(mKodeBooking) && StringUtils.validateText(mEmail)) {
                if (StringUtils.validateEmail(mEmail)) {
                    Intent intent = new Intent(this, CekBookingActivity.class);
                    intent.putExtra("com.veltanix.android.zenaEMAIL", mEmail.getText().toString());
                    intent.putExtra("com.veltanix.android.zenaKODE_BOOKING", mKodeBooking.getText().toString());
                    startActivity(intent);

                    // The tracker event is sent only after a valid code and email have started
                    // CekBookingActivity.
                    sentTracker("Cek booking", "Klik", "Pesan tiket");
                } else {
                    showToast(this, "Format email salah.", false);
                }
            } else {
                showToast(this, "Kode booking atau email tidak boleh kosong.", false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every branch here returns true except the feedback branch, which falls through to the
        // superclass call at the end.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            // The tracked label starts with the stored username, so the events are grouped by
            // user.
            sentTracker(PreferencesManager.getInstance(this).getUsername() + ": Settings", "Klik", "Settings");
            return true;
        }
        if (id == R.id.action_cek_booking) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            LayoutInflater dialogLayoutInflater = LayoutInflater.from(this);
            // A fresh view is inflated on each selection, so text typed into an earlier dialog is
            // not kept.
            View dialogView = dialogLayoutInflater.inflate(R.layout.dialog_cek_booking, null);

            mEmail = (EditText) dialogView.findViewById(R.id.email);
            mKodeBooking = (EditText) dialogView.findViewById(R.id.kode_booking);

            dialog.init(this, 6).setView(dialogView).setTitle("Cek booking")
                    .setPositiveButton(R.string.action_done).setNegativeButton(R.string.action_back).dialogKey("");
            dialog.show(getSupportFragmentManager(), "dialog");
            return true;
        }
        if (id == R.id.action_help) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ticketing.example/faq"));
            startActivity(intent);

            sentTracker(PreferencesManager.getInstance(this).getUsername() + ": Help", "Klik", "Help");

            return true;
        }

        if (id == R.id.action_send_feedback) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.setData(Uri.parse("mailto:support@ticketing.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "[Ticketing Android] Feedback aplikasi versi 1.0");
            startActivity(Intent.createChooser(intent, "Send Email"));
            // No return here, so this item also reaches super.onOptionsItemSelected below.
            sentTracker(PreferencesManager.getInstance(this).getUsername() + ": Kirim feedback", "Klik", "Kirim feedback");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the ID held by PreferencesManager to the gcm register endpoint. With no network it
     * shows a snackbar on the tab view and sends nothing, and any failure during signing or
     * posting is only logged.
     */
    private void registerGcm() {
        if (!isNetworkOn(this)) {
            showSnackbar(mTabView, R.string.message_no_network_connection, false);
        } else {
            try {
                String url = "https://api.ticketing.example/v2/gcm/register.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(this, url);

                signedUrl.addParam("regid", PreferencesManager.getInstance(this).getGcmID());

                StringEntity params = new StringEntity(signedUrl.getSignedPost(1));

                Connection.getInstance(this).POST(this, url, params);

            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * OK finishes the activity. Dismissing the dialog any other way, such as with the back key,
     * leaves the screen open, since the builder keeps the default cancelable setting.
     */
    public void showDialogVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update App");
        builder.setMessage("Silahkan Update app dengan versi yang terbaru");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * The request code given to Play services' error dialog; its result returns to
     * onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only on SUCCESS. A resolvable error shows the Play services dialog and keeps
     * the activity open; any other error shows a toast and finishes the activity. Both failure
     * paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                showToast(this, R.string.message_this_device_is_not_supported_play_services, false);
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The latest token, set by retrieveRegId or by the receiver, and read by postFcmId as reg_id.
     */
    private String fcmId;
    /**
     * Stays null if the device ID lookup in postFcmId throws.
     */
    private String imei;
    private TelephonyManager mTm;
    /**
     * A broadcast without a "token" extra is ignored; otherwise the token is stored, kept in fcmId
     * and posted, as retrieveRegId does.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String gcmstoken = intent.getStringExtra("token");

            if (gcmstoken != null) {
                String GCM_TOKEN_KEY = "gcmtokenkey";

                /* Get the application's shared preferences */

                SharedPreferences preferences = getSharedPreferences("private_pref", MODE_PRIVATE);


                // commit writes synchronously, so the stored token is in place before postFcmId
                // sends it.
                preferences.edit()
                        .putString(GCM_TOKEN_KEY, gcmstoken)
                        .commit();
                fcmId = gcmstoken;

                Debug.i("GCM Token", gcmstoken + "");
                postFcmId(false);

            }
        }
    };

    public void retrieveRegId() {
        // This call can return null before Firebase has issued a token. Writing null with
        // putString removes the key, so later reads get the "" default until the receiver stores a
        // real token.
        String gcmstoken = FirebaseInstanceId.getInstance().getToken();
        fcmId = gcmstoken;
        String GCM_TOKEN_KEY = "gcmtokenkey";

        /* Get the application's shared preferences */

        SharedPreferences preferences = getSharedPreferences("private_pref", MODE_PRIVATE);


        preferences.edit()
                .putString(GCM_TOKEN_KEY, gcmstoken)
                .commit();

        // Concatenating with "" means a null token is logged as the text "null" and never throws
        // here.
        Debug.i("GCM Token", gcmstoken + "");
        postFcmId(false);
    }

    /**
     * Collects the token, the device model, the device ID and the stored phone number, and posts
     * them to the fcm register endpoint under the "SEND_GCM" tag, using the application context.
     */
    private void postFcmId(boolean firstLaunch) {
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
            mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw a SecurityException without phone-state permission; the catch
            // then leaves imei at its previous value, which is null on the first call.
            imei = mTm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String url = "https://api.ticketing.example/v2/fcm/register.json";
            TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(this, url);

            signedUrl.addParam("reg_id", fcmId);
            signedUrl.addParam("device", Build.MODEL);
            signedUrl.addParam("imei", imei);
            // Read through the no-argument getSharedPreferences(), not the "private_pref" file; it
            // is sent as "" when no phone number is stored.
            signedUrl.addParam("indication", getSharedPreferences().getString("userphone", ""));
            StringEntity params = new StringEntity(signedUrl.getSignedPost(1));

            // Any failure while signing or posting is only printed, so token registration never
            // interrupts the caller.
            Connection.getInstance(getApplicationContext()).POST(getApplicationContext(), url, params, "SEND_GCM");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field starts as an empty string, so the checks in onCreate hold even before extras
     * are read.
     */
    private String title = "", message = "", url = "", code = "", push_id = "";

    /**
     * Fills the dialog_image layout with the title and message fields and loads the image at url
     * into it with Glide. The progress bar hides whether the load succeeds or fails.
     */
    public void showDialogPromo(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    // Left empty because the dialog dismisses itself on a button press, so OK only
                    // closes it.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_image, null);
        // The builder's OK closes this dialog; the layout's own OK belongs to the update dialog.
        dialogLayout.findViewById(R.id.button_ok).setVisibility(View.GONE);

        final ProgressBar mProgress = (ProgressBar) dialogLayout.findViewById(R.id.progress);

        final TextView mTextMessage = (TextView) dialogLayout.findViewById(R.id.message);
        final TextView mTextTitle = (TextView) dialogLayout.findViewById(R.id.titles);

        alertDialog.setView(dialogLayout);

        mTextMessage.setText(message);
        mTextTitle.setText(title);

        ImageView image = (ImageView) dialogLayout.findViewById(R.id.goProDialogImage);
        Glide.with(this).load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mProgress.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its usual failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mProgress.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable into the image view
                        // itself.
                        return false;
                    }
                })
                .into(image);

        alertDialog.show();
    }

    /**
     * The page count comes from the icon array, so each index below getCount needs a case in
     * getItem and in getPageTitle. A position without a case gets a null fragment and a null
     * title.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter implements TabBarView.IconTabProvider {

        private int[] tab_icons = {
                R.drawable.ic_tab_search,
                R.drawable.ic_tab_agen
        };

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CariTravelFragment.newInstance();
                    break;
                case 1:
                    fragment = AgenFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tab_icons.length;
        }

        @Override
        public int getPageIconResId(int position) {
            // Valid only for positions 0 and 1, the length of tab_icons.
            return tab_icons[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are uppercased with the device's default locale, so the casing follows the
            // user's language rules.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.tab_title_cari).toUpperCase(l);
                case 1:
                    return getString(R.string.tab_title_agen).toUpperCase(l);
            }
            return null;
        }
    }
}
