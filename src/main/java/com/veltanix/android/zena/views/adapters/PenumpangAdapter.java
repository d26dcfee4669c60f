/*
 * Lists the passengers in the list given to the constructor, which the adapter edits in place.
 * Each row ties a check box to the passenger's selected flag. Every tick change, and every removal
 * through removeItem, recounts the ticked passengers in sendPassenger and pushes the names, the
 * count and the whole list to the search form's singleton. addItem does not push. The delete
 * button only opens the confirmation dialog; the row goes away when removeItem is called with the
 * dialog's key.
 */
package com.veltanix.android.zena.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.fragments.AlertDialogFragment;
import com.veltanix.android.zena.fragments.CariTravelFragment;
import com.veltanix.android.zena.fragments.PenumpangFragment;
import com.veltanix.android.zena.models.Penumpang;

import java.util.ArrayList;

/**
 * The booker (row 0) and the saved passengers, each with a tick box. Every change of the ticks or
 * the rows hands the chosen first names, their count and the list to the search form. A saved
 * passenger's delete button asks first, through a DELETE_PENUMPANG dialog keyed by its id.
 */
public class PenumpangAdapter extends RecyclerView.Adapter<PenumpangAdapter.ViewHolder> {

    private final Context mContext;
    private final PenumpangFragment mFragment;
    private final ArrayList<Penumpang> mPenumpangs;

    public PenumpangAdapter(Context context, PenumpangFragment fragment, ArrayList<Penumpang> penumpangs) {
        mContext = context;
        mFragment = fragment;
        mPenumpangs = penumpangs;
    }

    /**
     * The position follows the passenger's number, which runs past the list once a saved
     * passenger was deleted; such a passenger goes at the end.
     */
    public void addItem(int position, Penumpang penumpang) {
        // The index is clamped to the list's end. For example, position 5 on a list of 3 inserts
        // at 3, so a number that runs past the list cannot throw.
        int at = Math.min(position, mPenumpangs.size());
        mPenumpangs.add(at, penumpang);
        notifyItemInserted(at);
    }

    public void removeItem(String id) {
        // This is a linear search by id, and only the first match is removed. An id that is not
        // found changes nothing, notifies nothing and pushes nothing.
        for (int i = 0; i < mPenumpangs.size(); i++) {
            if (mPenumpangs.get(i).id.equals(id)) {
                mPenumpangs.remove(i);
                notifyItemRemoved(i);
                // The push comes after the removal, so the count and names no longer include the
                // removed passenger, even if it was ticked.
                sendPassenger();
                return;
            }
        }
    }

    private void sendPassenger() {
        StringBuilder names = new StringBuilder();
        int count = 0;
        for (Penumpang penumpang : mPenumpangs) {
            if (penumpang.isSelected()) {
                // ", " goes only between names. Ticking A and C out of A, B, C gives "A, C" with a
                // count of 2; ticking none gives "" and 0.
                names.append(count == 0 ? "" : ", ").append(penumpang.namaDepan);
                count++;
            }
        }
        CariTravelFragment.getInstance().getPassengerFromFragmentContainer(names.toString(), count, mPenumpangs);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_penumpang, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Penumpang penumpang = mPenumpangs.get(position);
        // The old listener is dropped before setChecked. Otherwise, on a recycled holder,
        // setChecked would fire the listener of the row it showed before and flip that passenger's
        // flag.
        holder.mNama.setOnCheckedChangeListener(null);
        holder.mNama.setText(penumpang.namaDepan + " " + penumpang.namaBelakang);
        holder.mNama.setChecked(penumpang.isSelected());
        holder.mNama.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                penumpang.setIsSelected(isChecked);
                sendPassenger();
            }
        });
        // The delete button is hidden by position, not by id, so whichever passenger sits at row 0
        // cannot be deleted from here.
        holder.mHapus.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.mHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is keyed by the passenger's id, not by its position, so the answer
                // still finds the right row after rows above it have moved.
                AlertDialogFragment.newInstance().init(mContext, AlertDialogFragment.DELETE_PENUMPANG)
                        .setMessage("Hapus penumpang " + penumpang.namaDepan + "?")
                        .setPositiveButton(R.string.action_ok)
                        .setNegativeButton(R.string.action_back)
                        .dialogKey(penumpang.id)
                        .show(mFragment.getFragmentManager(), "dialog");
            }
        });
        TypefaceHelper.getInstance().setTypeface(holder.mNama, R.string.font_light);
    }

    @Override
    public int getItemCount() {
        return mPenumpangs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mNama;
        final ImageView mHapus;

        ViewHolder(View itemView) {
            super(itemView);
            mNama = (CheckBox) itemView.findViewById(R.id.nama);
            mHapus = (ImageView) itemView.findViewById(R.id.hapus);
        }
    }
}
