/*
 * Shows a pull-to-refresh list of agents fetched from the agent endpoint. The first request runs
 * from onActivityCreated with the full-screen loading indicator, and later ones come from a swipe
 * gesture. Both go through getAgent, which builds a signed GET and hands it to the shared
 * Connection. The reply comes back later as a ConnectionEvent on the default EventBus, so onEvent
 * only fires between onResume and onPause, while the fragment is registered. onEvent then hides
 * both progress views and replaces the adapter with one built from the reply.
 */
package com.veltanix.android.zena.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Agen;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.views.adapters.AgenAdapter;
import com.veltanix.android.zena.views.widgets.DividerItemDecorationPadding;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AgenFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Rebuilt for every successful reply rather than updated in place.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingIndicator mLoadingIndicator;

    /**
     * Set from setLoadingIndicator's return value when a reply arrives; getAgent reads it only in
     * its offline branch.
     */
    private boolean isProgress = false;

    public static AgenFragment newInstance()
    {
        AgenFragment mFragment = new AgenFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_agen, null);

        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        // true selects the full-screen indicator for the first load instead of the swipe spinner.
        getAgent(true);
    }

    private void initViews(View view)
    {
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // A fixed size lets the RecyclerView skip re-measuring itself when its items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));

        // Attach event to mSwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(AgenFragment.this);

        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Register this fragment to EventBus
        EventBus.getDefault().register(this);

        sentScreenName("Pilih agen");
    }

    @Override
    public void onPause() {

        // Unregister this fragment to eventbus
        EventBus.getDefault().unregister(this);

        // Replies posted while the fragment is paused are not delivered to onEvent here.
        super.onPause();
    }

    /**
     * Get agent
     * @param normalProgress
     */
    private void getAgent(final boolean normalProgress)
    {
        // With no network nothing is sent, so for a swipe refresh (normalProgress false) the swipe
        // spinner is stopped here because no reply will arrive to stop it.
        if(!isNetworkOn(getActivity()))
        {
            if(isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, true);

            if(!normalProgress) mSwipeRefreshLayout.setRefreshing(false);

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        }
        else
        {
            // A swipe refresh skips this because SwipeRefreshLayout already shows its own spinner.
            if(normalProgress) setLoadingIndicator(mLoadingIndicator, true);

            try
            {
                String requestUri = "https://api.ticketing.example/v2/agen.json";

                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);
                signedUrl.addParam("ticketing", 0);
                signedUrl.addParam("terms", 1);

                // The request carries no type tag, so onEvent in this class tells its reply by the
                // agent list in it, not by event.type.
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(2));

            }
            catch (Exception e)
            {
                // Failures while building or sending the request are only logged here.
                Debug.e(e.getMessage());
            }
        }
    }


    /**
     * EventBus calls this for every ConnectionEvent posted while registered, including replies
     * meant for other screens, so the progress views are reset before checking what the reply is.
     */
    public void onEvent(ConnectionEvent event)
    {
        isProgress = setLoadingIndicator(mLoadingIndicator, false);

        mSwipeRefreshLayout.setRefreshing(false);

        // A reply counts as the agent list only when status is "OK" and the JSON has an "agen"
        // key; any other OK reply changes nothing beyond the progress reset.
        if(event.status.equals("OK") && event.response.has("agen"))
        {
            // render turns the JSON into Agen models, and the new adapter replaces the previous
            // list wholesale, so a refresh never duplicates rows.
            ArrayList<Agen> list = Agen.getInstance(getActivity()).render(event.response);

            mAdapter = new AgenAdapter(getActivity(), list);

            mRecyclerView.setAdapter(mAdapter);
        }
        else if(event.status.equals("ERROR"))
        {
            showSnackbar(getView(), event.message, false);
        }
    }

    @Override
    public void onRefresh() {
        // false leaves progress to the swipe layout; for example, pulling down while offline ends
        // in getAgent's branch that stops the spinner and shows the no-network snackbar.
        getAgent(false);
    }

}
