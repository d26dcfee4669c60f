/*
 * Lists the payment channels as tappable cards and, when one is picked, slides in a detail panel
 * under an action mode. onActivityCreated binds the views and sends the channel request through
 * Connection. The reply comes back as a ConnectionEvent on EventBus, which is registered only
 * between onResume and onPause, and onEvent rebuilds the cards in mContent. A card tap copies the
 * channel into the shared CariTravel, puts a MetodePembyaranDetilFragment in the edit-mode
 * container, runs the CustomAnimator and starts an action mode. The done item opens
 * KonfirmasiFragment, and ending the mode unlocks the list, reverts the animation and pops the
 * back stack.
 */
package com.veltanix.android.zena.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Payment;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.views.widgets.CustomAnimator;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetodePembayaranFragment extends BaseFragment implements ActionMode.Callback, View.OnTouchListener {

    /**
     * Every newInstance call replaces this field, so getInstance returns the fragment made most
     * recently. If none has been made yet, getInstance returns a new fragment with no arguments.
     */
    private static MetodePembayaranFragment mInstance = null;

    private ScrollView mScrollView;
    private LinearLayout mContent;
    private FrameLayout mMainContainer;
    private FrameLayout mSpacer;
    private LinearLayout mGroupContainer;
    private FrameLayout mEditModeContainer;
    private LoadingIndicator mLoadingIndicator;
    private ImageView mLabel;

    private CariTravel mCariTravel;

    private CustomAnimator mCustomAnimator;

    private ActionMode mActionMode;
    /**
     * Set after a card tap and cleared in onDestroyActionMode. onActionItemClicked calls finish on
     * mActionMode only while this is true.
     */
    protected boolean isActionMode = false;
    private View mView;

    /**
     * Holds what setLoadingIndicator returned in onEvent. getPaymentChannel reads it when there is
     * no network.
     */
    private boolean isProgress = false;
    /**
     * Stops a second card tap from restarting the animator until onDestroyActionMode clears it.
     */
    private boolean isAnimation = false;

    private int statusBarColor;
    private int mHalfHeight;

    public static MetodePembayaranFragment newInstance(CariTravel cariTravel){
        mInstance = new MetodePembayaranFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.zenaCARI_TRAVEL", cariTravel);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    public static synchronized MetodePembayaranFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MetodePembayaranFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_metode_pembayaran, null);
        // The listener removes itself on its first call, so the measuring and offsets run only
        // once. It uses mEditModeContainer and mCustomAnimator, which onActivityCreated sets.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                // For example, a view 1200 px tall gives 600, so the edit-mode panel starts 600 px
                // down and fully transparent until the animator brings it in.
                mHalfHeight = view.getHeight() / 2;

                mEditModeContainer.setTranslationY(mHalfHeight);
                mEditModeContainer.setAlpha(0f);

                mCustomAnimator.setEditModeHalfHeight(mHalfHeight);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        getToolbar().setTitle(R.string.title_pilih_pembayaran);

        // This is the object that card taps write the chosen channel into, and the same object is
        // later handed to KonfirmasiFragment.
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");

        mLabel = (ImageView) getView().findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) getView().findViewById(R.id.loading_indicator);

        mScrollView = (ScrollView) getView().findViewById(R.id.normal_mode_container);
        mContent = (LinearLayout) getView().findViewById(R.id.content);
        mMainContainer = (FrameLayout) getView().findViewById(R.id.main_container);
        mSpacer = (FrameLayout) getView().findViewById(R.id.spacer);
        mGroupContainer = (LinearLayout) getView().findViewById(R.id.group_container);
        mEditModeContainer = (FrameLayout) getView().findViewById(R.id.edit_mode_container);

        mCustomAnimator = new CustomAnimator();

        // Passing true shows the loading indicator before the request goes out.
        getPaymentChannel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the fragment registers here and unregisters in onPause, a ConnectionEvent posted
        // while it is paused never reaches onEvent.
        EventBus.getDefault().register(this);
        sentScreenName("Pilih metode pembayaran");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void getPaymentChannel(boolean refreshing){
        // With no network, the indicator is changed only if isProgress is set, a snackbar is
        // shown, and no request is sent.
        if(!isNetworkOn(getActivity())){
            if(isProgress){
                isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }
            showSnackbar(getView(), R.string.message_no_network_connection, false);
            return;
        } else {
            if(refreshing) {
                setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }
        }

        try {
            String requestUri = "https://api.travel-app.example/v2/payment/channel.json";
            // The URL is signed before sending. The answer does not return here but arrives later
            // in onEvent. A failure in signing or sending is only logged, and the loading
            // indicator is left as it is.
            TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
            Debug.i(signedUrl.getSignedUrl(1));
            Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1));
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(ConnectionEvent event) {
        // The indicator is hidden for every status. A status other than OK or ERROR does nothing
        // else.
        isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);
        if (event.status.equals("OK")) {
            try {
                mSpacer.setVisibility(View.GONE);
                // Each element of the "channel" array must have the kode, nama and terms strings
                // and images.android. A missing key throws, which ends the loop and keeps only the
                // cards already added for earlier elements.
                JSONArray channel = event.response.getJSONArray("channel");
                if(mContent != null)
                    mContent.removeAllViews();
                for (int i = 0; i < channel.length(); i++) {
                    JSONObject object = channel.getJSONObject(i);
                    Payment payment = new Payment();
                    payment.kode = object.getString("kode");
                    payment.nama = object.getString("nama");
                    payment.terms = object.getString("terms");
                    payment.logo = object.getJSONObject("images").getString("android");
                    setupCard(payment);
                }
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        } else if (event.status.equals("ERROR")) {
            showSnackbar(getView(), event.message, false);
        }
    }

    private void startAnimation(View tv) {
        if (!isAnimation) {
            isAnimation = true;
            // Both view lists are empty, so only the main, tapped, group, spacer and edit-mode
            // views take part in the animation.
            mCustomAnimator.setAnimatorViews(mMainContainer, tv, mGroupContainer, Arrays.<View>asList(), mSpacer,
                                                mEditModeContainer, Arrays.<View>asList());
            mCustomAnimator.prepareAnimation();
            mCustomAnimator.start();
        }
    }

    private void startActionMode(View view, String title) {
        // The fragment is its own ActionMode.Callback, so onCreateActionMode runs next and saves
        // the status bar colour.
        mActionMode = getToolbar().startActionMode(MetodePembayaranFragment.this);
        mActionMode.setTitle(title);
        view.setSelected(true);
    }

    private void setupCard(final Payment payment){
        // Each card is inflated without a parent and appended to mContent, so the cards keep the
        // order of the channel array.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_metode_pembayaran, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);

        textView.setText(payment.nama);
        Glide.with(getActivity())
                .load(payment.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(logo);

        TypefaceHelper.getInstance().setTypeface(textView, R.string.font_light);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Locking disables the tapped card, shows the spacer and makes the scroll view
                // swallow touches through onTouch. This way no other card can be picked while the
                // detail is shown.
                lockList(view, true);

                // These four fields are what later screens read. For example, PemesananFragment
                // uses payment_name and payment_terms.
                mCariTravel.payment = payment.kode;
                mCariTravel.payment_name = payment.nama;
                mCariTravel.logo_payment = payment.logo;
                mCariTravel.payment_terms = payment.terms;

                // Any detail from an earlier pick is removed before the fragment with this
                // channel's terms goes in.
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container,
                        MetodePembyaranDetilFragment.newInstance(payment.terms));
                startAnimation(view);
                startActionMode(view, getResources().getString(R.string.title_metode_pembyaran));
                isActionMode = true;
            }
        });
        mContent.addView(view);
    }

    // Locks the list (and the chosen card) while the detail is shown, or unlocks it again.
    private void lockList(View view, boolean locked) {
        if (locked) {
            mSpacer.setVisibility(View.VISIBLE);
            view.setEnabled(false);
            mView = view;
            mScrollView.setOnTouchListener(this);
        } else {
            mView.setEnabled(true);
            mScrollView.setOnTouchListener(null);
            mSpacer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 21 and later. The saved colour is put back in onDestroyActionMode.
            statusBarColor = getActivity().getWindow().getStatusBarColor();
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        actionMode.getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false leaves the menu unchanged after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_done:
                // The mode is finished first, which runs onDestroyActionMode, and only then is the
                // confirmation screen opened with the filled CariTravel.
                if(isActionMode) mActionMode.finish();
                changeFragment(R.id.content, KonfirmasiFragment.newInstance(mCariTravel));
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // The view argument is null here. Unlocking re-enables mView, the card stored when the
        // list was locked.
        lockList(null, false);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
        // If the animator is still running, start is called again without preparing the revert.
        // Otherwise the revert is prepared and then started.
        if (!mCustomAnimator.isStarted()) {
            mCustomAnimator.prepareRevert();
        }
        mCustomAnimator.start();
        actionMode.finish();
        getFragmentManager().popBackStack();
        mActionMode = null;
        // Clearing both flags lets the next card tap start a fresh animation and action mode.
        isAnimation = false;
        isActionMode = false;
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch. While lockList has set this listener on
        // mScrollView, the list neither scrolls nor passes taps to its cards.
        return true;
    }
}
