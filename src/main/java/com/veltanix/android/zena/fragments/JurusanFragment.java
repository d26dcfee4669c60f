/*
 * Shows the routes (jurusan) of one agent in a list with sticky headers and pull-to-refresh.
 * newInstance stores the agent and branch codes as arguments, and initViews reads them and wires
 * up the list. onActivityCreated sends the first signed GET request. The reply comes back as a
 * ConnectionEvent on the default EventBus, which this fragment listens to only between onResume
 * and onPause. onEvent keeps only OK replies tagged "JURUSAN", renders them for the branch code,
 * sorts them and fills the adapter, while onRefresh repeats the request without the full loading
 * indicator.
 */
package com.veltanix.android.zena.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Jurusan;
import com.veltanix.android.zena.models.JurusanComparator;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.views.adapters.JurusanAdapter;
import com.veltanix.android.zena.views.widgets.DividerItemDecorationPadding;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The swipe gesture on mSwipeRefreshLayout calls onRefresh because this class is registered as its
 * listener.
 */
public class JurusanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView mMessage;
    private ImageView mLabel;
    private LoadingIndicator mLoadingIndicator;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private JurusanAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mHeadersDecor;
    /**
     * Holds the value setLoadingIndicator returned when the last reply arrived, and is read only
     * on the offline path of getJurusan.
     */
    private boolean isProgress = false;
    /**
     * kodeAgent is sent as the "kode" request parameter, and kodeCabang is used only when
     * rendering the reply.
     */
    private String kodeAgent, kodeCabang;

    public JurusanFragment() {
        super();
    }

    /**
     * The bundle keys here must match the ones read in initViews.
     */
    public static JurusanFragment newInstance(String kodeAgent, String kodeCabang) {
        JurusanFragment mFragment = new JurusanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.veltanix.android.zenakodeAgent", kodeAgent);
        bundle.putString("com.veltanix.android.zenakodeCabang", kodeCabang);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jurusan, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        getJurusan(true, kodeAgent);
    }

    private void initViews(View view) {
        // getArguments() is null unless the fragment was built through newInstance, so these reads
        // need that factory.
        kodeAgent = getArguments().getString("com.veltanix.android.zenakodeAgent");
        kodeCabang = getArguments().getString("com.veltanix.android.zenakodeCabang");
        mMessage = (TextView) view.findViewById(R.id.message);
        mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mAdapter = new JurusanAdapter();
        mHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));
        mRecyclerView.addItemDecoration(mHeadersDecor);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Only full-change notifications reach this override, and it drops the cached headers so
        // they are rebuilt from the new items.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeadersDecor.invalidateHeaders();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replies that arrive while the fragment is paused are not delivered to onEvent.
        EventBus.getDefault().register(this);
        sentScreenName("Pilih jurusan");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * progress is true for the first load, which shows the loading indicator, and false for a
     * swipe refresh, where the refresh spinner is already showing.
     */
    private void getJurusan(boolean progress, String kodeAgent) {
        if (!isNetworkOn(getActivity())) {
            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }
            // On a refresh the spinner is stopped here, because no request is sent while offline.
            if (!progress) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            showSnackbar(getView(), R.string.message_no_network_connection, true);
        } else {
            // hide message
            mMessage.setVisibility(View.GONE);
            // show loading
            if (progress) {
                setLoadingIndicator(mLoadingIndicator, mLabel, true);
            }
            try {
                String requestUri = "https://api.booking.example/v2/agen/jurusan.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
                signedUrl.addParam("kode", kodeAgent);
                // The "JURUSAN" tag is what onEvent later compares against event.type.
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "JURUSAN");
            } catch (Exception e) {
                // An exception while signing or queuing the request is only logged.
                Debug.e(e.getMessage());
            }
        }
    }

    public void onEvent(ConnectionEvent event) {
        // The indicator and spinner are reset for every event, whatever its status or type.
        isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);
        mSwipeRefreshLayout.setRefreshing(false);
        // Other requests post to the same bus, so the type check keeps their replies out of this
        // list.
        if (event.status.equals("OK") && event.type.equals("JURUSAN")) {
            // clear adapter
            if (mAdapter != null) {
                // Clearing first keeps repeated refreshes from stacking duplicate rows.
                mAdapter.clear();
            }
            // prepare data
            ArrayList<Jurusan> list = Jurusan.getInstance(getActivity()).render(event.response, kodeCabang);
            if (list.size() == 0) {
                // An empty result shows the message view and leaves the adapter empty.
                mMessage.setVisibility(View.VISIBLE);
            } else {
                // sort arraylist
                Collections.sort(list, new JurusanComparator());
                for (int i=0; i<list.size(); i++) {
                    Jurusan jur = new Jurusan();
                    jur.id = list.get(i).id;
                    jur.kode = list.get(i).kode;
                    jur.kotaAsal = list.get(i).kotaAsal;
                    jur.kotaTujuan = list.get(i).kotaTujuan;
                    jur.cabangAsal = list.get(i).cabangAsal;
                    jur.cabangTujuan = list.get(i).cabangTujuan;
                    jur.jadwal = list.get(i).jadwal;
                    jur.hargaTiket = list.get(i).hargaTiket;
                    jur.biayaAdmin = list.get(i).biayaAdmin;
                    // add data to adapter
                    mAdapter.add(i, jur);
                }
                // set adapter
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onRefresh() {
        // false leaves the loading indicator alone, so only the refresh spinner shows.
        getJurusan(false, kodeAgent);
    }
}
