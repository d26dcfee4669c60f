/*
 * Shows the departure schedule for one agent, route and date, with pull-to-refresh. newInstance
 * puts five search values into the arguments and keeps the new fragment in a static field that
 * getInstance returns. initViews copies those arguments into fields, and getJadwal sends them as a
 * signed GET tagged "JADWAL". Replies arrive as ConnectionEvents on EventBus, and onEvent branches
 * first on status and then on the tag. Registration lasts from onResume to onStop rather than
 * onPause, so replies still arrive while the fragment is paused but visible, and getPromoSession
 * sends a POST tagged "PROMO_SESSION" to a second endpoint.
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
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.views.adapters.JadwalAdapter;
import com.veltanix.android.zena.views.widgets.DividerItemDecorationPadding;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class JadwalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Replaced by a new JadwalAdapter on each schedule reply.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingIndicator mLoadingIndicator;
    private ImageView mLabel;

    /**
     * These search values are copied from the arguments in initViews and sent unchanged as the
     * agen, jurusan, tanggal, ispp and balik parameters.
     */
    private String kode_agen;
    private int id_jurusan;
    private String tgl_berangkat;
    private int ispp;
    private int balik;

    private boolean isProgress = false;

    /**
     * Holds the fragment most recently built by newInstance, or one made by getInstance if none
     * exists yet.
     */
    private static JadwalFragment mInstance;

    public static JadwalFragment newInstance(String kode_agen, int id_jurusan, String tgl_berangkat, int ispp, int balik)
    {
        // Overwrites the shared instance, so getInstance afterwards returns this fragment with
        // these arguments.
        mInstance   = new JadwalFragment();
        Bundle bundle = new Bundle();

        bundle.putString("com.veltanix.android.zenaKODE_AGEN", kode_agen);
        bundle.putInt("com.veltanix.android.zenaID_JURUSAN", id_jurusan);
        bundle.putString("com.veltanix.android.zenaTGL_BERANGKAT", tgl_berangkat);
        bundle.putInt("com.veltanix.android.zenaISPP", ispp);
        bundle.putInt("com.veltanix.android.zenaBALIK", balik);

        mInstance.setArguments(bundle);

        return mInstance;
    }

    /**
     * synchronized so that two threads calling at once cannot each create a fragment here.
     */
    public static synchronized JadwalFragment getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new JadwalFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_jadwal, null);

        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        getJadwal(true);
    }

    private void initViews(View view)
    {
        // Get Bundle
        kode_agen = getArguments().getString("com.veltanix.android.zenaKODE_AGEN");
        id_jurusan = getArguments().getInt("com.veltanix.android.zenaID_JURUSAN");
        tgl_berangkat = getArguments().getString("com.veltanix.android.zenaTGL_BERANGKAT");
        ispp = getArguments().getInt("com.veltanix.android.zenaISPP");
        balik = getArguments().getInt("com.veltanix.android.zenaBALIK");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Fixed size is off here, so the RecyclerView re-measures itself when its content changes.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));

        // Attach event to mSwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(JadwalFragment.this);

        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Register this fragment to EventBus, unless a pause without a stop left it registered
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        sentScreenName("Pilih jadwal berangkat");
    }

    @Override
    public void onStop() {

        // Unregister this fragment to eventbus
        EventBus.getDefault().unregister(this);

        // The guarded register in onResume depends on this being the only unregister; EventBus
        // throws if the same subscriber is registered twice.
        super.onStop();
    }

    /**
     * Get Jadwal input | Agen | JurusanID | TglBerangkat | ISPP | Balik
     * JSON
     * @param normalProgress
     */
    private void getJadwal(final boolean normalProgress)
    {
        // Offline, no request is sent; a swipe refresh has its spinner stopped here, and both
        // kinds of load show the no-network snackbar.
        if(!isNetworkOn(getActivity()))
        {
            if(isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);

            if(!normalProgress) mSwipeRefreshLayout.setRefreshing(false);

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        }
        else
        {
            // Only the first load shows the full-screen indicator; the swipe layout shows its own
            // spinner.
            if(normalProgress) setLoadingIndicator(mLoadingIndicator, mLabel, true);

            try
            {
                String requestUri = "https://api.ticketing.example/v2/jadwal.json";

                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
                signedUrl.addParam("agen", kode_agen);
                signedUrl.addParam("jurusan", id_jurusan);
                signedUrl.addParam("tanggal", tgl_berangkat);
                signedUrl.addParam("ispp", ispp);
                signedUrl.addParam("balik", balik);

                // The "JADWAL" tag comes back as event.type and selects the list branch in
                // onEvent.
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "JADWAL");

                // Logs the signed URL after the request has been handed to Connection.
                Debug.i("JADWAL", signedUrl.getSignedUrl(1));

            }
            catch (Exception w)
            {
                Debug.e(w.getMessage());
            }
        }
    }

    /**
     * Uses the same offline and progress handling as getJadwal, but sends the schedule code and
     * quota id as a POST body tagged "PROMO_SESSION".
     */
    private void getPromoSession(final boolean normalProgress,
                                 final String kode_jadwal,
                                 final String kuota_id)
    {
        if(!isNetworkOn(getActivity()))
        {
            if(isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);

            if(!normalProgress) mSwipeRefreshLayout.setRefreshing(false);

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        }
        else
        {
            if(normalProgress) setLoadingIndicator(mLoadingIndicator, mLabel, true);

            try
            {
                final String requestUri = "https://api.ticketing.example/v2/jadwal/promosession.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                signedUrl.addParam("kode_jadwal", kode_jadwal);
                signedUrl.addParam("kuota_id", kuota_id);

                // The signed parameters go in the request body, while the POST itself targets the
                // bare requestUri with nothing appended.
                StringEntity stringEntity = new StringEntity(signedUrl.getSignedPost(1));

                // Posting data
                Connection.getInstance(getActivity()).POST(getActivity(),
                        requestUri,
                        stringEntity,
                        "PROMO_SESSION");

            }
            catch (Exception w)
            {
                Debug.e(w.getMessage());
            }
        }
    }

    /**
     * Called for every ConnectionEvent while registered; both progress views are reset first
     * whatever the tag. Status then picks the branch: "OK" with "JADWAL" rebuilds the list,
     * "ERROR" shows the server's message, and "ZERO_RESULTS" shows the no-schedule message.
     */
    public void onEvent(ConnectionEvent event)
    {
        isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);

        mSwipeRefreshLayout.setRefreshing(false);

        if(event.status.equals("OK"))
        {
            if(event.type.equals("JADWAL"))
            {
                // render builds Jadwal models from the JSON, and a fresh adapter replaces any
                // earlier list.
                ArrayList<Jadwal> mJadwals = Jadwal.getInstance(getActivity()).render(event.response);

                mAdapter = new JadwalAdapter(getActivity(), mJadwals);

                mRecyclerView.setAdapter(mAdapter);
            }
            else if(event.type.equals("PROMO_SESSION"))
            {

            }
        }
        else if(event.status.equals("ERROR"))
        {
            showSnackbar(getView(), event.message, false);
        }
        else if(event.status.equals("ZERO_RESULTS"))
        {
            showSnackbar(getView(), R.string.message_departure_schedule_not_exist, true);
        }
    }

    @Override
    public void onRefresh() {
        // false keeps the full-screen indicator hidden and lets the swipe spinner show progress
        // until onEvent or the offline branch stops it.
        getJadwal(false);
    }

}
