/*
 * Shows the passenger list for picking: row 0 is the booker stored under PEMESAN, then the
 * passengers saved in Paper storage, with selection flags restored from the list given to
 * newInstance. Adding goes through PenumpangTambahActivity, whose result is inserted into the
 * adapter. Deleting is driven by EventBus: a confirmed dialog deletes the stored entry and its
 * row, and a server DELETE response removes the row by the id it returns. Events reach this
 * fragment only between onResume and onPause. initViews reads the arguments bundle without a null
 * check, so the fragment must be built through newInstance.
 */
package com.veltanix.android.zena.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.activities.PenumpangTambahActivity;
import com.veltanix.android.zena.models.AlertDialogAction;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.PreferencesManager;
import com.veltanix.android.zena.views.adapters.PenumpangAdapter;
import com.veltanix.android.zena.views.widgets.DividerItemDecorationPadding;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import io.paperdb.Paper;

import java.util.ArrayList;

import org.json.JSONObject;

public class PenumpangFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView mTextMessage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingIndicator mLoadingIndicator;
    private FloatingActionButton mButtonTambah;
    private RecyclerView mRecyclerView;
    /**
     * Rows shown by the adapter: index 0 is the booker, then the stored passengers in key order.
     * The adapter is given this same list object.
     */
    private ArrayList<Penumpang> mPenumpangArrayList;
    private PenumpangAdapter mPenumpangAdapter;
    /**
     * Holds what setLoadingIndicator returns when a ConnectionEvent stops the indicator.
     */
    private boolean isProgress = false;
    /**
     * Passenger list passed in through newInstance. Only its selection flags are used, and each is
     * copied onto the row at the same index.
     */
    private ArrayList<Penumpang> mCheckList;

    public PenumpangFragment() {
    }

    /**
     * Stores the list in the arguments bundle under passengerList, which initViews reads back. A
     * null list is allowed, and the selection step is then skipped.
     */
    public static PenumpangFragment newInstance(ArrayList<Penumpang> penumpangArrayList) {
        PenumpangFragment mFragment = new PenumpangFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("passengerList", penumpangArrayList);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_penumpang, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
    }

    private void initViews(View view) {
        mCheckList = (ArrayList<Penumpang>) getArguments().getSerializable("passengerList");

        mTextMessage = (TextView) view.findViewById(R.id.message);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mButtonTambah = (FloatingActionButton) view.findViewById(R.id.button_tambah);

        mPenumpangArrayList = new ArrayList<>();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));


        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mButtonTambah.setOnClickListener(this);

        // The booker is added first in every case, so it always occupies row 0.
        Penumpang mPemesan = Paper.book().read("PEMESAN");
        mPenumpangArrayList.add(mPemesan);

        // PENUMPANG_SIZE counts the booker too, so saved passengers sit under keys PENUMPANG_1 up
        // to size-1; a size of 3 reads PENUMPANG_1 and PENUMPANG_2. A deleted passenger leaves its
        // key empty, and that key is skipped.
        int penumpang_size = Paper.book().read("PENUMPANG_SIZE", -1);
        // get custom data
        if (penumpang_size != -1) {
            for (int i = 1; i < penumpang_size; i++) {
                Penumpang penumpang = Paper.book().read("PENUMPANG_" + i);
                if (penumpang != null) {
                    mPenumpangArrayList.add(penumpang);
                }
            }
        }

        // Matches by position: entry i of the passed list sets the selection of row i, so entry 0
        // restores the booker. For example, a passed list of [selected, unselected] selects row 0
        // and clears row 1. The loop runs over the passed list's length.
        if (mCheckList != null) {
            for (int i = 0; i < mCheckList.size(); i++) {
                if (mCheckList.get(i).isSelected() != mPenumpangArrayList.get(i).isSelected()) {
                    mPenumpangArrayList.get(i).setIsSelected(mCheckList.get(i).isSelected());
                }
            }
        }

        mPenumpangAdapter = new PenumpangAdapter(getActivity(), PenumpangFragment.this, mPenumpangArrayList);
        Debug.i("Size: " + mPenumpangArrayList.size());
        mRecyclerView.setAdapter(mPenumpangAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A response or dialog result that is posted while the fragment is paused is not handled
        // here.
        EventBus.getDefault().register(this);
        sentScreenName("Pilih penumpang");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(ConnectionEvent event) {
        // Every connection result stops both the loading indicator and the pull-to-refresh spinner
        // before its status is checked.
        isProgress = setLoadingIndicator(mLoadingIndicator, false);
        mSwipeRefreshLayout.setRefreshing(false);
        if (event.status.equals("OK")) {
            // An OK result acts only for type DELETE. LIST and any other type just stop the
            // indicators.
            if (!event.type.equals("LIST")) {
                if (event.type.equals("DELETE")) {
                    try {
                        JSONObject jsonObject = event.response;
                        showSnackbar(mButtonTambah, jsonObject.getString("messages"), false);
                        // Runs after the message is shown. If either key is missing, the exception
                        // jumps to the catch, so the row stays and no tracking is sent.
                        mPenumpangAdapter.removeItem(jsonObject.getString("penumpangId"));
                        sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Hapus penumpang", "Klik", "Hapus");
                    } catch (Exception e) {
                        Debug.e(e.getMessage());
                    }
                }
            }
        } else if (event.status.equals("ERROR")) {
            // ERROR shows the event's message text and reveals the message view, which onRefresh
            // hides again.
            showSnackbar(mButtonTambah, event.message, false);
            mTextMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirmed delete removes the stored entry and drops the row. The count stays, so the next
     * passenger added takes a key that no saved passenger holds.
     */
    public void onEvent(AlertDialogAction event) {
        if (event.action.equals("POSITIVE")) {
            if (event.type.equals("DELETE_PENUMPANG")) {
                try {
                    // The stored entry is deleted before the row. If the delete throws, the row
                    // stays on screen and the error is only logged.
                    Paper.book().delete("PENUMPANG_" + event.key);
                    mPenumpangAdapter.removeItem(event.key);
                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only hides the message view. The spinner keeps turning until a
        // ConnectionEvent arrives and stops it.
        mTextMessage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this listener, so every click opens the add screen with
        // request code 10, which onActivityResult checks.
        startActivityForResult(new Intent(getActivity(), PenumpangTambahActivity.class), 10);
        sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Tambah penumpang", "Klik", "Tambah penumpang");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // POSITION is one more than the adapter index: a result with position 3 is
                // inserted at index 2. A missing extra reads as 0.
                int position = data.getIntExtra("com.veltanix.android.zenaPOSITION", 0);
                Penumpang penumpang = (Penumpang) data.getSerializableExtra("com.veltanix.android.zenaPENUMPANG");
                mPenumpangAdapter.addItem(position - 1, penumpang);
            }
        }
    }
}
