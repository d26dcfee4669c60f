/*
 * Lets a user build a travel ticket search field by field: departure branch, destination, date,
 * schedule and passengers. Tapping a field puts a picker fragment in the edit-mode container,
 * animates the form aside and starts an action mode. The picker reports back through one of the
 * public get...FromFragmentContainer methods, which store the choice, clear the choices that
 * depend on it and close the picker. Network replies arrive through EventBus in onEvent: the agent
 * reply unlocks the first fields and sets a default date, and the version reply may open an update
 * dialog. The search button checks the fields in order, fills the shared CariTravel and opens
 * KursiActivity.
 */
package com.veltanix.android.zena.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.activities.KursiActivity;
import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.models.Agen;
import com.veltanix.android.zena.models.Cabang;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.models.Jurusan;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.PreferencesManager;
import com.veltanix.android.zena.views.widgets.CustomAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as its own ActionMode callback, so the action mode opened for each picker restores the
 * status bar and reverts the animation here when it closes.
 */
public class CariTravelFragment extends BaseFragment implements View.OnClickListener,
        ActionMode.Callback {
    /**
     * Shared by both factories: newInstance always replaces it, while getInstance creates one only
     * when none exists yet.
     */
    private static CariTravelFragment mInstance = null;
    /**
     * Compared with the server's version number in onEvent, and the update dialog opens only when
     * the server number is higher; a server number of 3 shows it, 1 does not.
     */
    int versionCode = 1;
    /**
     * Set only by getPassengerFromFragmentContainer, to 1, 2 or 3, or 0 for any other count; 0
     * blocks the search in searchChecklist.
     */
    private int jmlPenumpang;
    private TextView mPenumpang, mKeberangkatan, mTujuan, mTglBerangkat, mJadwalBerangkat;
    private Button mCariTiket;
    /**
     * Filled from the AGEN reply; its code and ticketing limits feed the branch, destination, date
     * and schedule pickers.
     */
    private Agen mAgen;
    /**
     * Chosen in order: branch, then route, then schedule, and picking an earlier one clears the
     * later ones.
     */
    private Cabang mCabang;
    private Jurusan mJurusan;
    private Jadwal mJadwal;
    /**
     * Null until the agent reply sets it to the ticketing minimum date, or the calendar picker
     * sets it.
     */
    private Date tglBerangkat;
    private ArrayList<Penumpang> mPenumpangs;
    private LinearLayout mFirstGroup, mSecondGroup, mThirdGroup;
    private FrameLayout mEditModeContainer, mMainContainer;
    private View mFirstSpacer, mSecondSpacer, mThirdSpacer;
    private CustomAnimator mCustomAnimator;
    private ActionMode mActionMode;
    /**
     * Half the root view's height, measured on the first layout; the edit-mode container starts
     * shifted down by this much and fully transparent.
     */
    private int mHalfHeight;
    /**
     * True while a picker is open; popBackStack uses it to choose between finishing the action
     * mode and popping the back stack.
     */
    private boolean isActionMode = false;
    /**
     * One instance reused across searches: a schedule pick writes its code, time, price and promo,
     * and searchTicket overwrites the rest before handing it to KursiActivity.
     */
    private CariTravel cariTravel = new CariTravel();
    private ProgressBar mProgress;
    /**
     * Text and image URL of the most recent update dialog, taken from the version reply.
     */
    private String mTitle, mMessage, mUrlImg;
    /**
     * Status bar colour saved when an action mode opens, so onDestroyActionMode can restore it.
     */
    private int statusBarColor;

    /**
     * Replaces any earlier shared instance with a fresh fragment.
     */
    public static CariTravelFragment newInstance() {
        mInstance = new CariTravelFragment();
        return mInstance;
    }

    /**
     * Lazily creates the shared instance; synchronized so two callers cannot each create one.
     */
    public static synchronized CariTravelFragment getInstance() {
        if (mInstance == null) {
            mInstance = new CariTravelFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cari_travel, null);

        // Heights are zero before the first layout, so the setup waits for it; the listener
        // removes itself at once so this runs only on the first pass.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                // A root 1200 px tall gives 600, so the container sits 600 px below its place and
                // the animator is told the same distance.
                mHalfHeight = view.getHeight() / 2;
                mEditModeContainer.setTranslationY(mHalfHeight);
                mEditModeContainer.setAlpha(0f);
                mCustomAnimator.setEditModeHalfHeight(mHalfHeight);
            }
        });
        // Runs before any layout, so mEditModeContainer and mCustomAnimator are assigned by the
        // time the listener above reads them.
        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the light font to the whole host activity once it exists.
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
    }

    /**
     * Binds every view, routes all field clicks and the search button to onClick, then sends the
     * agent and version requests, whose replies arrive in onEvent.
     */
    private void initViews(View view) {
        mMainContainer = (FrameLayout) view.findViewById(R.id.main_container);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mFirstGroup = (LinearLayout) view.findViewById(R.id.first_group_container);
        mKeberangkatan = (TextView) view.findViewById(R.id.keberangkatan);
        mTujuan = (TextView) view.findViewById(R.id.tujuan);
        mFirstSpacer = view.findViewById(R.id.first_spacer);
        mSecondGroup = (LinearLayout) view.findViewById(R.id.second_group_container);
        mTglBerangkat = (TextView) view.findViewById(R.id.tgl_berangkat);
        mJadwalBerangkat = (TextView) view.findViewById(R.id.jadwal_berangkat);
        mSecondSpacer = view.findViewById(R.id.second_spacer);
        mThirdGroup = (LinearLayout) view.findViewById(R.id.thrid_group_container);
        mPenumpang = (TextView) view.findViewById(R.id.penumpang);
        mThirdSpacer = view.findViewById(R.id.third_spacer);
        mCariTiket = (Button) view.findViewById(R.id.button_search);
        mEditModeContainer = (FrameLayout) view.findViewById(R.id.edit_mode_container);
        mCustomAnimator = new CustomAnimator();

        mKeberangkatan.setOnClickListener(this);
        mTujuan.setOnClickListener(this);
        mTglBerangkat.setOnClickListener(this);
        mJadwalBerangkat.setOnClickListener(this);
        mPenumpang.setOnClickListener(this);
        mCariTiket.setOnClickListener(this);
        // Passing true makes the progress bar visible while the agent request runs.
        getAgent(true);
        checkVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means onEvent receives replies only while
        // the fragment is resumed.
        EventBus.getDefault().register(this);
        sentScreenName("Landing cari tiket");
        // Refreshes which fields are enabled each time the screen returns, for example after
        // coming back from KursiActivity.
        checkStatusList();
    }


    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * The refreshing flag only drives the progress bar: true shows it when the request goes out,
     * and false hides it when there is no network. The reply is tagged "AGEN" for onEvent.
     */
    private void getAgent(boolean refreshing) {
        if (!isNetworkOn(getActivity())) {
            if (!refreshing) {
                mProgress.setVisibility(View.GONE);
            }
            showToast(getActivity(), R.string.message_no_network_connection, false);
        } else {
            if (refreshing) {
                mProgress.setVisibility(View.VISIBLE);
            }
            try {
                String requestUri = "https://api.booking-service.example/v2/agen.json";
                // Signs the agent URL with ticketing=0 and terms=1; the signed form is built
                // twice, once for the log and once for the request.
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
                signedUrl.addParam("ticketing", 0);
                signedUrl.addParam("terms", 1);
                Debug.i(signedUrl.getSignedUrl(1));
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "AGEN");
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Hides the progress bar for any reply, then branches in this order: OK for AGEN, ERROR of any
     * type, OK for CHECK_VERSION, ZERO_RESULTS. An ERROR or ZERO_RESULTS on the agent request
     * closes the host activity; OK replies of other types change nothing.
     */
    public void onEvent(ConnectionEvent event) {
        if (mProgress.getVisibility() == View.VISIBLE) {
            mProgress.setVisibility(View.GONE);
        }
        if (event.status.equals("OK") && event.type.equals("AGEN")) {
            // Once the agent is parsed, checkStatusList enables the branch and date fields and
            // setDepartureDate fills the default date.
            mAgen = Agen.getInstance(getActivity()).getCPG(event.response);
            checkStatusList();
            setDepartureDate();
        } else if (event.status.equals("ERROR")) {
            showToast(getActivity(), event.message, true);
            if (event.type.equals("AGEN")) {
                getActivity().finish();
            }
        } else if (event.status.equals("OK") && event.type.equals("CHECK_VERSION")) {
            Debug.i("Event: " + event.response);
            try {
                // A missing key or wrong type throws and lands in the empty catch, so no dialog
                // opens.
                JSONObject jsonObject = event.response.getJSONObject("version");
                if (versionCode < jsonObject.getInt("number")) {
                    mTitle = jsonObject.getString("title");
                    mMessage = jsonObject.getString("message");
                    mUrlImg = jsonObject.getString("images");
                    showDialogVersion(mTitle, mMessage, mUrlImg);
                }
            } catch (Exception e) {
            }
        } else if (event.status.equals("ZERO_RESULTS")) {
            showToast(getActivity(), event.message, true);
            if (event.type.equals("AGEN")) {
                getActivity().finish();
            }
        }

    }

    /**
     * Keeps a date the user already picked and fills in the agent's minimum ticketing date only
     * when none is set; it needs mAgen to be loaded.
     */
    private void setDepartureDate() {
        if (tglBerangkat == null) {
            tglBerangkat = DateUtils.longToDate(mAgen.mTicketingLimit.minDate);
        }
        mTglBerangkat.setText(DateUtils.getDateFormatCard(tglBerangkat));
    }

    private void popBackStack() {
        // An open action mode is finished instead; its onDestroyActionMode reverts the status bar
        // colour and the animator, then comes back here to pop the back stack once.
        if (isActionMode) {
            mActionMode.finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * A new branch invalidates the destination and schedule, so both are cleared and their prompts
     * restored; the date is kept.
     */
    public void getCabangFromFragmentContainer(Cabang cabang) {
        mCabang = cabang;
        mKeberangkatan.setText(cabang.nama);
        mJurusan = null;
        mTujuan.setText(R.string.title_pilih_tujuan);
        mJadwal = null;
        mJadwalBerangkat.setText(R.string.title_pilih_jadwal_berangkat);
        popBackStack();
    }

    /**
     * A new destination clears only the schedule, since schedules are requested per route.
     */
    public void getJurusanFromFragmentContainer(Jurusan jurusan) {
        mJurusan = jurusan;
        mTujuan.setText(jurusan.cabangTujuan);
        mJadwal = null;
        mJadwalBerangkat.setText(R.string.title_pilih_jadwal_berangkat);
        popBackStack();
    }

    /**
     * Stores the schedule and copies its code, departure time and ticket price into cariTravel for
     * the later search.
     */
    public void getJadwalFromFragmentContainer(Jadwal jadwal) {

        mJadwal = jadwal;
        cariTravel.kode_jadwal = mJadwal.kode;
        cariTravel.jam_berangkat = mJadwal.jam_berangkat;
        cariTravel.harga = mJadwal.harga_tiket;
        // When the schedule's promo has no quota id, its code is copied into cariTravel. When a
        // quota id is present, or the schedule has no promo, no promo code is kept.
        cariTravel.promo = null;
        if (jadwal.promo != null) {
            if (!jadwal.promo.kuota_id.equals("")) {
                if (cariTravel.jml_penumpang <= jadwal.promo.kuota) {
                }
            } else {
                cariTravel.promo = jadwal.promo.kode;
            }
        }

        // Shows the time with a prefix, for example "Pukul 08:00".
        mJadwalBerangkat.setText("Pukul " + jadwal.jam_berangkat);
        popBackStack();
    }

    public void getDateFromFragmentContainer(Date date, int forValue) {
        // Only DEPART_DATE is handled, and it sets the departure date. Any other value is ignored,
        // and the back stack is not popped.
        switch (forValue) {
            case CalendarFragment.DEPART_DATE:
                // Schedules are requested per date in onClick, so a new date drops the chosen
                // schedule.
                tglBerangkat = date;
                mTglBerangkat.setText(DateUtils.getDateFormatCard(date));
                mJadwal = null;
                mJadwalBerangkat.setText(R.string.title_pilih_jadwal_berangkat);
                popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * The text is always shown, while count picks the icon and jmlPenumpang: count 2 gives
     * ic_penumpang2_on and 2, and count 4 leaves the icon as it was and sets 0, which
     * searchChecklist then rejects.
     */
    public void getPassengerFromFragmentContainer(String text, int count, ArrayList<Penumpang> penumpangList) {
        mPenumpang.setText(text);
        switch (count) {
            case 1:
                mPenumpang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_penumpang_on, 0, 0, 0);
                this.jmlPenumpang = 1;
                break;
            case 2:
                mPenumpang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_penumpang2_on, 0, 0, 0);
                this.jmlPenumpang = 2;
                break;
            case 3:
                mPenumpang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_penumpang3_on, 0, 0, 0);
                this.jmlPenumpang = 3;
                break;
            default:
                this.jmlPenumpang = 0;
                break;
        }
        // Kept so reopening the passenger picker starts from this list.
        mPenumpangs = penumpangList;
    }


    /**
     * Starts the mode on the toolbar with this fragment as callback, so onCreateActionMode and
     * onDestroyActionMode here handle the status bar and the revert.
     */
    private void startActionMode(View view, String title) {
        mActionMode = getToolbar().startActionMode(this);
        mActionMode.setTitle(title);
        view.setSelected(true);
    }

    /**
     * Group 1 is branch and destination, 2 is date and schedule, 3 is passengers; views below the
     * group go in the first list and views above in the second. For group 2 that is the third
     * group, its spacer and the button, then the first group and its spacer.
     */
    private void startAnimation(TextView tv, int group) {
        switch (group) {
            case 1:
                mCustomAnimator.setAnimatorViews(mMainContainer, tv, mFirstGroup, Arrays.asList(mSecondGroup, mSecondSpacer, mThirdGroup, mThirdSpacer, mCariTiket),
                        mFirstSpacer, mEditModeContainer, Arrays.asList());
                break;
            case 2:
                mCustomAnimator.setAnimatorViews(mMainContainer, tv, mSecondGroup, Arrays.asList(mThirdGroup, mThirdSpacer, mCariTiket),
                        mSecondSpacer, mEditModeContainer, Arrays.asList(mFirstGroup, mFirstSpacer));
                break;
            case 3:
                mCustomAnimator.setAnimatorViews(mMainContainer, tv, mThirdGroup, Arrays.asList(mCariTiket),
                        mThirdSpacer, mEditModeContainer, Arrays.asList(mFirstGroup, mFirstSpacer, mSecondGroup, mSecondSpacer));
                break;
            default:
                break;
        }
        mCustomAnimator.prepareAnimation();
        mCustomAnimator.start();
    }

    /**
     * Only toggles the enabled state; onClick disables the tapped field while its picker is open.
     */
    private void checkSelected(TextView tv, boolean toggle) {
        tv.setEnabled(toggle);
    }

    @Override
    public void changeFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.penumpang:
                setPagingEnable(false);
                checkSelected(mPenumpang, false);
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container, PenumpangFragment.newInstance(mPenumpangs));
                startAnimation(mPenumpang, 3);
                startActionMode(view, getResources().getString(R.string.title_penumpang));
                if (mPenumpang.getText().toString().equals("")) {
                    mPenumpang.setHint(getResources().getString(R.string.hint_penumpang));
                }
                isActionMode = true;
                break;
            case R.id.keberangkatan:
                setPagingEnable(false);
                checkSelected(mKeberangkatan, false);
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container, CabangFragment.newInstance(mAgen.kode));
                startAnimation(mKeberangkatan, 1);
                startActionMode(view, getResources().getString(R.string.title_keberangkatan));
                if (mKeberangkatan.getText().toString().equals("")) {
                    mKeberangkatan.setHint(getResources().getString(R.string.hint_keberangkatan));
                }
                isActionMode = true;
                break;
            case R.id.tujuan:
                setPagingEnable(false);
                checkSelected(mTujuan, false);
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container, JurusanFragment.newInstance(mAgen.kode, mCabang.nama));
                startAnimation(mTujuan, 1);
                startActionMode(view, getResources().getString(R.string.title_tujuan));
                if (mTujuan.getText().toString().equals("")) {
                    mTujuan.setHint(getResources().getString(R.string.hint_tujuan));
                }
                isActionMode = true;
                break;
            case R.id.tgl_berangkat:
                setPagingEnable(false);
                checkSelected(mTglBerangkat, false);
                // The current date goes through DateUtils.checkDate before its millis reach the
                // calendar with the agent's minimum and maximum ticketing dates.
                tglBerangkat = DateUtils.checkDate(tglBerangkat);
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container, CalendarFragment.newInstance(DateUtils.dateToLong(tglBerangkat),
                        true, mAgen.mTicketingLimit.minDate, mAgen.mTicketingLimit.maxDate));
                startAnimation(mTglBerangkat, 2);
                startActionMode(view, getResources().getString(R.string.title_tgl_berangkat));
                if (mTglBerangkat.getText().toString().equals("")) {
                    mTglBerangkat.setHint(getResources().getString(R.string.hint_tgl_berangkat));
                }
                isActionMode = true;
                break;
            case R.id.jadwal_berangkat:
                setPagingEnable(false);
                checkSelected(mJadwalBerangkat, false);
                removeFragment(R.id.edit_mode_fragment_container);
                // Schedules are requested for the agent code, route id and chosen date as a
                // string; the two zeros are passed as they are.
                changeFragment(R.id.edit_mode_fragment_container, JadwalFragment.newInstance(mAgen.kode, mJurusan.id, DateUtils.getStringDate(tglBerangkat), 0, 0));
                startAnimation(mJadwalBerangkat, 2);
                startActionMode(view, getResources().getString(R.string.title_jadwal_berangkat));
                isActionMode = true;
                break;
            case R.id.button_search:
                // The tracker event is sent only after the checklist passes and searchTicket
                // returns.
                if(searchChecklist()) {
                    searchTicket(view);
                    sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Cari Tiket", "Klik", "Cari Tiket");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Offline shows a snackbar and does nothing else; online fills cariTravel from the agent,
     * schedule, route, date and stored user details, then opens KursiActivity with request code
     * 20, passing the schedule and cariTravel as extras. An exception before the start is only
     * logged.
     */
    private void searchTicket(View view) {
        if (!isNetworkOn(getActivity())) {
            showSnackbar(view, R.string.message_no_network_connection, false);
        } else {
            try {
                Intent intent = new Intent(getActivity(), KursiActivity.class);

                cariTravel.logo_agen_big = mAgen.logoBig;
                cariTravel.logo_agen_small = mAgen.logoSmall;
                cariTravel.terms = mAgen.terms;
                cariTravel.kode_agen = mAgen.kode;
                cariTravel.kode_jadwal = mJadwal.kode;
                cariTravel.tgl_berangkat = DateUtils.dateToLong(tglBerangkat);
                cariTravel.nama_pemesan = PreferencesManager.getInstance(getActivity()).getUsername();
                cariTravel.alamat_pemesan = "";
                cariTravel.email_pemesan = PreferencesManager.getInstance(getActivity()).getEmail();
                cariTravel.telp_pemesan = PreferencesManager.getInstance(getActivity()).getPhone();
                cariTravel.nomor_kursi = "";
                // Spaces are stripped from the passenger text, so "2 Penumpang" is sent as
                // "2Penumpang".
                cariTravel.nama_penumpang = mPenumpang.getText().toString().replace(" ", "");
                cariTravel.channel = "";
                cariTravel.payment = "";
                cariTravel.payment_name = "";
                cariTravel.voucher = "";
                cariTravel.harga = 0;
                cariTravel.id_layout = mJadwal.layout_id;
                cariTravel.kuota_session = "";
                cariTravel.agen = mAgen.nama;
                cariTravel.cabang = mJurusan.cabangAsal;
                cariTravel.tujuan = mJurusan.cabangTujuan;
                cariTravel.jml_penumpang = jmlPenumpang;
                cariTravel.jam_berangkat = mJadwal.jam_berangkat;
                cariTravel.ispp = 0;
                cariTravel.balik = 0;
                cariTravel.id_jurusan = mJurusan.id;
                intent.putExtra("com.veltanix.android.zenaJADWAL", mJadwal);
                intent.putExtra("com.veltanix.android.zenaCARI_TRAVEL", cariTravel);
                startActivityForResult(intent, 20);
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }

    }

    /**
     * Enables fields as a chain: a loaded agent unlocks branch and date, a branch unlocks
     * destination, a route unlocks schedule. Fields that have a value get the normal background,
     * which clears the error colour searchChecklist may have set.
     */
    private void checkStatusList() {
        if (mKeberangkatan.getText().toString().equals("")) {
            mKeberangkatan.setHint(getResources().getString(R.string.title_pilih_keberangkatan));
        }
        if (mTujuan.getText().toString().equals("")) {
            mTujuan.setHint(getResources().getString(R.string.title_pilih_tujuan));
        }
        if (mAgen != null) {
            mKeberangkatan.setEnabled(true);
            mKeberangkatan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keberangkatan_on, 0, 0, 0);
            mTglBerangkat.setEnabled(true);
            mTglBerangkat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_berangkat_on, 0, 0, 0);
        } else {
            mKeberangkatan.setEnabled(false);
            mKeberangkatan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keberangkatan_off, 0, 0, 0);
            mTglBerangkat.setEnabled(false);
            mTglBerangkat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_berangkat_off, 0, 0, 0);
        }
        if (mCabang != null) {
            mKeberangkatan.setBackgroundResource(R.color.colorCardBackground);
            mTujuan.setEnabled(true);
            mTujuan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tujuan_on, 0, 0, 0);
        } else {
            mTujuan.setEnabled(false);
            mTujuan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tujuan_off, 0, 0, 0);
        }
        if (mJurusan != null) {
            mTujuan.setBackgroundResource(R.color.colorCardBackground);
            mJadwalBerangkat.setEnabled(true);
            mJadwalBerangkat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_jam_berangkat_on, 0, 0, 0);
        } else {
            mTujuan.setBackgroundResource(R.color.colorCardBackground);
            mJadwalBerangkat.setEnabled(false);
            mJadwalBerangkat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_jam_berangkat_off, 0, 0, 0);
        }
        if (mJadwal != null) {
            mJadwalBerangkat.setBackgroundResource(R.color.colorCardBackground);
        }
        if (jmlPenumpang != 0) {
            mPenumpang.setBackgroundResource(R.color.colorCardBackground);
        }
    }


    /**
     * Checks branch, route, schedule and passenger count in that order and stops at the first gap,
     * colouring only that field; with a branch but no route, just the destination turns red.
     */
    private boolean searchChecklist() {
        boolean mState;

        if (mCabang == null) {
            mState = false;
            mKeberangkatan.setBackgroundResource(R.color.colorCardErrorBackground);
        } else if (mJurusan == null) {
            mState = false;
            mTujuan.setBackgroundResource(R.color.colorCardErrorBackground);
        } else if (mJadwal == null) {
            mState = false;
            mJadwalBerangkat.setBackgroundResource(R.color.colorCardErrorBackground);
        } else if (jmlPenumpang == 0) {
            mState = false;
            mPenumpang.setBackgroundResource(R.color.colorCardErrorBackground);
        } else {
            mState = true;
        }

        return mState;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarColor = getActivity().getWindow().getStatusBarColor();
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
        if (!mCustomAnimator.isStarted()) {
            mCustomAnimator.prepareRevert();
        }
        mCustomAnimator.start();
        // checkStatusList re-enables the chained fields, but it never touches the passenger field,
        // so that one is re-enabled explicitly.
        checkStatusList();
        checkSelected(mPenumpang, true);
        setPagingEnable(true);
        // The mode is already finishing here, so finish() does nothing more. popBackStack then
        // pops the picker, as isActionMode is already false.
        actionMode.finish();
        mActionMode = null;
        // Cleared before popBackStack so that call pops the picker instead of finishing the mode
        // again.
        isActionMode = false;
        popBackStack();
    }

    /**
     * Assumes the host is ZenaActivity; swiping between pages is locked while a picker is open.
     */
    private void setPagingEnable(boolean toggle) {
        ((ZenaActivity) getActivity()).mViewPager.setPagingEnabled(toggle);
    }

    /**
     * Sends the version request for agent "ZEN", tagged "CHECK_VERSION" so onEvent can compare the
     * reply with versionCode; failures are only printed.
     */
    public void checkVersion() {
        try {
            String requestUri = "https://api.booking-service.example/v2/apps/version.json";
            TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
            signedUrl.addParam("agen", "ZEN");
            Debug.i(signedUrl.getSignedUrl(1));
            Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "CHECK_VERSION");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty image URL gives the text-only dialog, any other value the dialog with an image.
     */
    public void showDialogVersion(String mTitle, String mMessage, String mUrlImg) {
        if (mUrlImg.equals("")) {
            dialogVersionNoImg(mTitle, mMessage);
        } else {
            dialogVersionImg(mTitle, mMessage, mUrlImg);
        }
    }

    /**
     * Not cancelable, so back presses and outside taps leave it open; the button opens the store
     * page through the market scheme and falls back to the web page when no app handles that
     * scheme.
     */
    public void dialogVersionNoImg(String mTitle, String mMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom, null);
        TextView mTextMessage = (TextView) dialogLayout.findViewById(R.id.message);
        TextView mTextTitle = (TextView) dialogLayout.findViewById(R.id.titles);
        Button mButton = (Button) dialogLayout.findViewById(R.id.button_ok);
        dialog.setView(dialogLayout);
        mTextMessage.setText(mMessage);
        mTextTitle.setText(mTitle);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
        dialog.show();
    }

    /**
     * Same as the text-only dialog, but the button finishes the host activity before opening the
     * store page, and an image is loaded into the layout.
     */
    public void dialogVersionImg(String mTitle, String mMessage, String mUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_image, null);
        final ProgressBar progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progress);
        TextView mTextMessage = (TextView) dialogLayout.findViewById(R.id.message);
        TextView mTextTitle = (TextView) dialogLayout.findViewById(R.id.titles);
        Button mButton = (Button) dialogLayout.findViewById(R.id.button_ok);
        dialog.setView(dialogLayout);
        mTextMessage.setText(mMessage);
        mTextTitle.setText(mTitle);
        ImageView image = (ImageView) dialogLayout.findViewById(R.id.goProDialogImage);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }


            }
        });
        // The spinner hides whether the image loads or fails; both listener methods return false
        // so Glide still applies its own result or error handling to the target.
        Glide.with(this)
                .load(mUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(image);
        dialog.show();
    }
}
