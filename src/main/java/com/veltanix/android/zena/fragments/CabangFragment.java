/*
 * Lists the branches of one agent, grouped under sticky headers; the agent code arrives in the
 * fragment arguments. newInstance stores the code under a bundle key that initViews reads back, so
 * the two keys must stay identical. The first load starts in onActivityCreated and later ones come
 * from a swipe, both through getCabang, which sends a signed GET tagged "CABANG". The reply
 * arrives as a ConnectionEvent on EventBus while the fragment is registered between onResume and
 * onPause. onEvent then refills the single adapter created in initViews, whose data-change
 * observer keeps the sticky headers in step.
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

import com.dravero.android.typeface.TypefaceHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Cabang;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.views.adapters.CabangAdapter;
import com.veltanix.android.zena.views.widgets.DividerItemDecorationPadding;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CabangFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Created once in initViews and reused; onEvent clears and refills it instead of replacing it.
     */
    private CabangAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingIndicator mLoadingIndicator;

    /**
     * Read from the arguments in initViews, which runs from onCreateView, so it is set before
     * onActivityCreated passes it to getCabang.
     */
    private String kodeAgent;
    private ImageView mLabel;

    /**
     * Wraps mAdapter, so it must be built after the adapter, and its headers must be invalidated
     * whenever the adapter's data changes.
     */
    private StickyRecyclerHeadersDecoration mHeadersDecor;

    private boolean isProgress = false;

    public static CabangFragment newInstance(String kodeAgent)
    {
        CabangFragment mFragment = new CabangFragment();
        Bundle bundle = new Bundle();

        // The key is the package name joined directly to the field name, with no separator;
        // initViews must read the same string.
        bundle.putString("com.veltanix.android.zenakodeAgent", kodeAgent);

        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cabang, null);

        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        getCabang(true, kodeAgent);
    }

    private void initViews(View view)
    {
        // Get Bundle
        kodeAgent = getArguments().getString("com.veltanix.android.zenakodeAgent");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Cabang adapter
        mAdapter = new CabangAdapter();

        mHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapter);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));
        mRecyclerView.addItemDecoration(mHeadersDecor);

        // Attach event to mSwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(CabangFragment.this);

        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // When the adapter reports a whole-data change, the header decoration drops its cached
        // headers so they are rebuilt from the new rows instead of the old list.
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

        // Register this fragment to EventBus
        EventBus.getDefault().register(this);

        sentScreenName("Pilih keberangkatan");
    }

    @Override
    public void onPause() {

        // Unregister this fragment to eventbus
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    /**
     * Get cabang
     * @param kodeAgent
     */
    private void getCabang(final boolean progress,
                           final String kodeAgent)
    {
        if(!isNetworkOn(getActivity()))
        {
            // Offline, nothing is sent; a swipe refresh has its spinner stopped here because no
            // reply will come to do it, and the three-argument setLoadingIndicator also covers
            // mLabel.
            if(isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);

            if(!progress) mSwipeRefreshLayout.setRefreshing(false);

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        }
        else
        {
            // Swipe refreshes skip this since the swipe layout shows its own spinner.
            if(progress) setLoadingIndicator(mLoadingIndicator, mLabel, true);

            try
            {
                String requestUri = "https://api.ticketing.example/v2/agen/cabang.json";

                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
                signedUrl.addParam("kode", kodeAgent);

                // Logs the same signed URL that is sent on the next line.
                Debug.i("CABANG", signedUrl.getSignedUrl(1));

                // The "CABANG" tag comes back as event.type, which onEvent uses to pick out this
                // reply from others on the bus.
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "CABANG");

            }
            catch (Exception e)
            {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Receives every ConnectionEvent while registered; the progress views are reset for all of
     * them, but only an OK reply tagged "CABANG" changes the list, and non-OK replies show nothing
     * to the user.
     */
    public void onEvent(ConnectionEvent event)
    {

        isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);

        mSwipeRefreshLayout.setRefreshing(false);

        if(event.status.equals("OK"))
        {
            if(event.type.equals("CABANG"))
            {
                // Clearing first makes a refresh replace the rows instead of appending to them.
                if(mAdapter!=null) mAdapter.clear();

                ArrayList<Cabang> list = Cabang.getInstance(getActivity()).render(event.response);

                for(int i=0; i<list.size(); i++)
                {
                    // Each parsed branch is copied field by field into a new Cabang and inserted
                    // at its own index; with three parsed items they land at positions 0, 1 and 2
                    // in their parsed order.
                    Cabang cab = new Cabang();

                    cab.kota = list.get(i).kota;
                    cab.kode = list.get(i).kode;
                    cab.nama = list.get(i).nama;
                    cab.alamat = list.get(i).alamat;
                    cab.telp = list.get(i).telp;
                    cab.fax = list.get(i).fax;
                    cab.posisi = list.get(i).posisi;

                    mAdapter.add(i, cab);
                }

                // Sets the same, now refilled adapter on the list.
                mRecyclerView.setAdapter(mAdapter);
            }


        }

    }

    @Override
    public void onRefresh() {
        getCabang(false, kodeAgent);
    }
}
