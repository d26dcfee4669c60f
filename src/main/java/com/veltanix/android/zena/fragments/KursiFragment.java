/*
 * Shows a seat grid for one schedule and lets the user pick exactly as many seats as there are
 * passengers, pricing each seat as it is picked. Loading takes two steps: getKursiReservasi sends
 * a RESERVED request, and onEvent handles its reply by sending the LAYOUT request. The LAYOUT
 * reply builds the grid and starts a 90-second countdown that closes the activity when it runs
 * out. The chosen seats and their prices are kept in two sorted maps that share keys. When the
 * done item is pressed, the seats and the total are written into CariTravel for the payment
 * screen.
 */
package com.veltanix.android.zena.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.models.Kursi;
import com.veltanix.android.zena.models.KursiDetil;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.StringUtils;
import com.veltanix.android.zena.views.adapters.KursiAdapter;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import tr.xip.markview.MarkView;

/**
 * Listens for grid item clicks and pull-to-refresh. It must be registered on the default EventBus
 * between onResume and onPause to get ConnectionEvent replies.
 */
public class KursiFragment extends BaseFragment implements AdapterView.OnItemClickListener,
                                                               SwipeRefreshLayout.OnRefreshListener {

    private GridView mGridView;
    private MarkView mMarkView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mLabel;
    private TextView mHarga;
    private TextView mTotal;
    private RelativeLayout mResumePrice;

    /**
     * Both values come from the arguments in initViews and are used to build requests, set the
     * passenger limit and price seats.
     */
    private CariTravel mCariTravel;
    private Jadwal mJadwal;
    private Kursi mKursi;

    /**
     * isTimer is true while the countdown is running, so onPause cancels it only when needed and a
     * LAYOUT reload never starts it twice.
     */
    private CountDownTimer mCountDownTimer;
    private LoadingIndicator mLoadingIndicator;

    /**
     * Chosen seat numbers, stored as both key and value. TreeMap keeps them sorted as strings, and
     * that order is the order of the joined seat list.
     */
    private TreeMap<String, String> mKursiPilihan;
    /**
     * Filled by the RESERVED reply, or replaced by an empty map on ZERO_RESULTS, before the LAYOUT
     * request goes out.
     */
    private TreeMap<String, String> mKursiReserved;
    /**
     * Price of each chosen seat. Its keys must match mKursiPilihan because totalHarga sums only
     * this map.
     */
    private TreeMap<String, Integer> mKursiHarga;

    private boolean isTimer = false;
    private boolean isProgress = false;

    /**
     * Puts the search and the schedule into the arguments under the same keys that initViews reads
     * back.
     */
    public static KursiFragment newInstance(CariTravel cariTravel, Jadwal jadwal) {
        KursiFragment mFragment = new KursiFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.zenaCARI_TRAVEL", cariTravel);
        bundle.putSerializable("com.veltanix.android.zenaJADWAL", jadwal);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The selection maps are made once for each fragment instance, not in onCreateView, so a
        // rebuilt view or a refresh does not clear the picks.
        mKursiHarga = new TreeMap<>();
        mKursiPilihan = new TreeMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kursi, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        getToolbar().setTitle(R.string.title_kursi_penumpang);
        // First load. Passing true shows the loading indicator instead of the swipe spinner.
        getKursiReservasi(true);
    }

    private void initViews(View view) {

        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");
        mJadwal = (Jadwal) getArguments().getSerializable("com.veltanix.android.zenaJADWAL");

        mResumePrice = (RelativeLayout) view.findViewById(R.id.resume_price);
        mHarga = (TextView) view.findViewById(R.id.harga);
        mTotal = (TextView) view.findViewById(R.id.total);

        mGridView = (GridView) view.findViewById(R.id.gridview);
        mMarkView = (MarkView) view.findViewById(R.id.markview);
        mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // Runs for 90 s with a tick each second. Each tick takes one off the MarkView mark, and
        // the screen ends once the mark falls below 1. Because of this the mark, not the timer's
        // own time, sets the deadline after a restart.
        mCountDownTimer = new CountDownTimer(90000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mMarkView.setMark(mMarkView.getMark() - 1);

                if (mMarkView.getMark() < 1) {
                    mCountDownTimer.onFinish();
                }
            }

            @Override
            public void onFinish() {
                isTimer = false;
                mCountDownTimer.cancel();
                // Time is up, so the whole activity is closed and the seat choice is dropped.
                getActivity().finish();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means replies that arrive while paused are
        // not delivered.
        EventBus.getDefault().register(this);
        sentScreenName("Pilih kursi");

        // The countdown restarts only when the mark is not 90. start() begins a fresh 90 s, but
        // onTick keeps counting down the saved mark.
        if (mMarkView.getMark() != 90) {
            isTimer = true;
            mCountDownTimer.start();
        } else {
            if (mMarkView.getMark() < 1) {
                mCountDownTimer.onFinish();
            }
        }
    }

    @Override
    public void onPause() {
        // cancelAllRequest stops pending RESERVED or LAYOUT calls, so no reply comes back to a
        // paused fragment.
        if (isTimer) {
            mCountDownTimer.cancel();
            isTimer = false;
        }
        Connection.getInstance(getActivity()).cancelAllRequest(true);
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    // <!-- PART EVENT CONNECTION

    /**
     * Requests the seat layout; called once the reserved seats have been loaded.
     */
    private void getKursiLayout(boolean refreshing) {

        // With no network, nothing is sent. isProgress keeps the result of setLoadingIndicator,
        // and refreshing false means a pull-to-refresh started the load, so its spinner is
        // stopped.
        if (!isNetworkOn(getActivity())) {
            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }

            if (!refreshing) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            showSnackbar(getView(), R.string.message_no_network_connection, false);

        } else {

            if (refreshing) {
                setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }

            // Adds agen and kode to the signed URL. The tag LAYOUT is what onEvent matches on
            // event.type. If building the URL throws, the error is logged and no request is sent.
            try {

                String requestUri = "https://api.tiketux.com/v2/kursi/layout.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
                signedUrl.addParam("agen", mCariTravel.kode_agen);
                signedUrl.addParam("kode", mJadwal.layout_kursi);

                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "LAYOUT");

            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Requests the reserved seats; the response then triggers getKursiLayout().
     */
    private void getKursiReservasi(boolean refreshing) {

        if (!isNetworkOn(getActivity())) {
            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }

            if (!refreshing) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            showSnackbar(getView(), R.string.message_no_network_connection, false);

        } else {

            if (refreshing) {
                setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }

            try {

                // Asks for the reserved seats for this agent, schedule and departure date. The
                // date is turned from a long into a Date and then into a string by DateUtils.
                String requestUri = "https://api.tiketux.com/v2/reservasi/kursi.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                Date date = DateUtils.longToDate(mCariTravel.tgl_berangkat);
                signedUrl.addParam("agen", mCariTravel.kode_agen);
                signedUrl.addParam("jadwal", mJadwal.kode);
                signedUrl.addParam("tanggal", DateUtils.getStringDate(date));

                // The tag RESERVED sends the reply to the branch in onEvent that goes on to
                // request the layout.
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "RESERVED");

            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    // END PART EVENT CONNECTION -->

    // <!-- PART EVENT BUS

    @SuppressWarnings("unused")
    public void onEvent(ConnectionEvent event) {

        // Every reply, whether it is OK, ERROR or ZERO_RESULTS, first hides the loading indicator
        // and the swipe spinner.
        isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);
        mSwipeRefreshLayout.setRefreshing(false);

        if (event.status.equals("OK")) {
            if (event.type.equals("RESERVED")) {
                mKursiReserved = Kursi.getInstance(getActivity()).renderReserved(event.response);
                getKursiLayout(true);
            } else if (event.type.equals("LAYOUT")) {

                // Builds the seat list using the reserved map, so the layout is never built
                // without it. The grid width is set to the layout's column count, and multiple
                // choice lets the grid keep one check per cell.
                mKursi = Kursi.getInstance(getActivity()).render(event.response, mKursiReserved);
                mGridView.setNumColumns(mKursi.cols);
                mGridView.setOnItemClickListener(this);
                mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                mGridView.setAdapter(new KursiAdapter(getActivity(), mKursi.kursiList, mJadwal));

                // A refresh builds a new adapter with no checks, so seats still in mKursiPilihan
                // are checked again by position.
                for (int i = 0; i < mKursi.kursiList.size(); i++) {
                    if (mKursiPilihan.containsKey(mKursi.kursiList.get(i).no)) {
                        mGridView.setItemChecked(i, true);
                    }
                }

                mTotal.setText("Total: " + StringUtils.toRupiahFormat(String.valueOf(totalHarga())));

                // The countdown starts on the first layout only. Later refreshes leave the running
                // timer alone.
                if (!isTimer) {
                    isTimer = true;
                    mCountDownTimer.start();
                }
            }

        } else if (event.status.equals("ERROR")) {
            showSnackbar(getView(), event.message, false);
        } else if (event.status.equals("ZERO_RESULTS")) {
            // An empty reserved result is treated as no reserved seats, and the layout is still
            // loaded. An empty layout result only shows a message.
            if (event.type.equals("RESERVED")) {
                mKursiReserved = new TreeMap<>();
                getKursiLayout(true);
            } else {
                showSnackbar(getView(), "ZERO_RESULTS", false);
            }
        }
    }

    // END PART EVENT BUS -->

    // <!-- PART OVERRIDE FUNCTION

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        KursiDetil seat = mKursi.kursiList.get(position);

        Debug.i("Seat type: " + seat.type);

        // In multiple-choice mode the grid has already toggled the clicked cell. When the
        // passenger limit is reached, a new seat is unchecked again, but clicking a seat already
        // chosen still deselects it.
        if ((mKursiPilihan.size() >= mCariTravel.jml_penumpang) && (!mKursiPilihan.containsKey(seat.no))) {
            mGridView.setItemChecked(position, false);
            showSnackbar(getView(), R.string.message_max_pessenger, false);
        } else if (seat.type.equals("S") || seat.type.equals("K") || seat.type.equals("B")) {
            // Seats of type S, K or B are unchecked and never added to the maps.
            mGridView.setItemChecked(position, false);
        } else {
            // Deselecting removes the seat from both maps, so the total drops by that seat's
            // price.
            if (mKursiPilihan.containsKey(seat.no)) {
                mKursiPilihan.remove(seat.no);
                mKursiHarga.remove(seat.no);
            } else {
                mKursiPilihan.put(seat.no, seat.no);
                mGridView.setItemChecked(position, true);

                // Price rules: with no promo, the price is harga_tiket. A promo with an empty
                // kuota_id and an empty seat list discounts every seat. A promo with a kuota
                // discounts only when the passenger count is within the kuota.
                if (mJadwal.promo != null) {
                    Debug.i("Promo");
                    if (mJadwal.promo.kuota_id.equals("")) {    // not kuota
                        if (!mJadwal.promo.kursi.equals("")) {
                            // Checks the promo seat list in order. Each miss writes the full price
                            // and a match writes the discounted price and stops the loop. For
                            // example, with list "3,5", seat "5", harga_tiket 100000 and potongan
                            // 20000, "3" first writes 100000 and then "5" writes 80000.
                            String[] kursiPromo = mJadwal.promo.kursi.split(",");
                            for (int i = 0; i < kursiPromo.length; i++) {
                                if (seat.no.equals(kursiPromo[i])) {
                                    setHargaKursi(mJadwal.harga_tiket - mJadwal.promo.potongan);
                                    mKursiHarga.put(seat.no, mJadwal.harga_tiket - mJadwal.promo.potongan);
                                    break;
                                } else {
                                    setHargaKursi(mJadwal.harga_tiket);
                                    mKursiHarga.put(seat.no, mJadwal.harga_tiket);
                                }
                            }
                        } else {
                            setHargaKursi(mJadwal.harga_tiket - mJadwal.promo.potongan);
                            mKursiHarga.put(seat.no, mJadwal.harga_tiket - mJadwal.promo.potongan);
                        }
                    } else {
                        Debug.i("Promo kuota");
                        // Example: kuota 2 with 3 passengers gives every seat the full
                        // harga_tiket.
                        if (mCariTravel.jml_penumpang <= mJadwal.promo.kuota) {
                            setHargaKursi(mJadwal.harga_tiket - mJadwal.promo.potongan);
                            mKursiHarga.put(seat.no, mJadwal.harga_tiket - mJadwal.promo.potongan);
                        } else {
                            setHargaKursi(mJadwal.harga_tiket);
                            mKursiHarga.put(seat.no, mJadwal.harga_tiket);
                        }
                    }
                } else {
                    setHargaKursi(mJadwal.harga_tiket);
                    mKursiHarga.put(seat.no, mJadwal.harga_tiket);
                }
            }
        }

        // Runs after every click, including rejected ones, so the total and the visibility of the
        // price panel always match the maps.
        mTotal.setText("Total: " + StringUtils.toRupiahFormat(String.valueOf(totalHarga())));
    }

    @Override
    public void onRefresh() {
        // Reloads both the reserved seats and the layout. Passing false means the swipe spinner
        // shows progress, not the loading indicator.
        getKursiReservasi(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_done:

                // The user can go on only with exactly jml_penumpang seats, because onItemClick
                // blocks picking more.
                if (mKursiPilihan.size() < mCariTravel.jml_penumpang) {
                    showSnackbar(getView(), R.string.message_passenger_less, false);
                } else {

                    // Joins the seat numbers with commas in TreeMap string order. For example, the
                    // keys "2" and "10" give "10,2".
                    String seats = "";
                    for (String key : mKursiPilihan.keySet()) {
                        if (seats.equals("")) {
                            seats = key;
                        } else {
                            seats = seats + "," + key;
                        }
                    }

                    mCariTravel.nomor_kursi = seats;
                    mCariTravel.harga = totalHarga();

                    // The updated CariTravel, holding the seat list and total price, is handed to
                    // the payment screen.
                    changeFragment(R.id.content, MetodePembayaranFragment.newInstance(mCariTravel));
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }
    // END PART OVERRIDE FUNCTION -->

    // <!-- PART OWN FUNCTION

    private void setHargaKursi(int harga) {
        mHarga.setText("Harga kursi: " + StringUtils.toRupiahFormat(String.valueOf(harga)));
    }

    /**
     * Adds up the stored seat prices. As a side effect, it hides the price panel when nothing is
     * chosen and shows it otherwise. For example, picks at 80000 and 100000 return 180000.
     */
    private int totalHarga() {

        int total_harga = 0;

        // No picks means a total of 0, even if mKursiHarga had entries.
        if (mKursiPilihan.size() <= 0) {
            mResumePrice.setVisibility(View.GONE);
            mResumePrice.animate().translationY(0);
        } else {
            mResumePrice.setVisibility(View.VISIBLE);
            mResumePrice.animate().translationY(0);

            for (Map.Entry<String, Integer> entry : mKursiHarga.entrySet()) {
                int value = entry.getValue();

                if (total_harga == 0) {
                    total_harga = value;
                } else {
                    total_harga += value;
                }
            }
        }

        return total_harga;
    }

    // END PART OWN FUNCTION -->
}
