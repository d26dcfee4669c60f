/*
 * Fills RecyclerView rows from a list of Agen items, showing each one's name, code and small logo.
 * onCreateViewHolder inflates a row and the ViewHolder looks up its views once; onBindViewHolder
 * then writes the item at a position into those cached views.
 */
package com.veltanix.android.zena.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Agen;

import java.util.List;

public class AgenAdapter extends RecyclerView.Adapter<AgenAdapter.ViewHolder> {
	private List<Agen> agenList;
	private Context mContext;

	public AgenAdapter(Context context, List<Agen> agens) {
		mContext = context;
		agenList = agens;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_agen, null);

		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// The holder keeps a reference to the bound item, so code running on that row later can
		// reach its current Agen.
		viewHolder.mAgen = agenList.get(position);

		viewHolder.mNama.setText(viewHolder.mAgen.nama);
		viewHolder.mKode.setText(viewHolder.mAgen.kode);
		// Glide loads logoSmall asynchronously into the ImageView, replacing whatever request a
		// recycled row held before.
		Glide.with(mContext).load(agenList.get(position).logoSmall).into(viewHolder.mLogo);

		// The typeface is set again on every bind rather than once when the holder is created.
		TypefaceHelper.getInstance().setTypeface(viewHolder.mNama, R.string.font_light);
		TypefaceHelper.getInstance().setTypeface(viewHolder.mKode, R.string.font_light);
	}

	@Override
	public int getItemCount() {
		// The count follows the list given to the constructor, so an empty list gives no rows.
		return agenList.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView mNama;
		public TextView mKode;
		public ImageView mLogo;
		public Agen mAgen;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);

			mNama = (TextView) itemLayoutView.findViewById(R.id.nama);
			mKode = (TextView) itemLayoutView.findViewById(R.id.kode);
			mLogo = (ImageView) itemLayoutView.findViewById(R.id.logo);

			// The whole row is the click target, not just one of its child views.
			itemLayoutView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		}
	}
}
