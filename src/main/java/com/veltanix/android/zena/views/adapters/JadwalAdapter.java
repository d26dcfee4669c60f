/*
 * Turns a list of Jadwal schedules into RecyclerView rows showing departure time, free seats and a
 * price line that depends on the promo attached to each schedule. onBindViewHolder picks one of
 * five price layouts from the promo fields, writes HTML-styled text into three TextViews and shows
 * or hides a sale icon. A row click passes that row's Jadwal to the CariTravelFragment instance.
 */
package com.veltanix.android.zena.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.fragments.CariTravelFragment;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.utils.StringUtils;

import java.util.ArrayList;

public class JadwalAdapter extends RecyclerView.Adapter<JadwalAdapter.ViewHolder> {
	private ArrayList<Jadwal> mJadwals;
	private Context mContext;

	public JadwalAdapter(Context context, ArrayList<Jadwal> jadwals) {
		mContext = context;
		mJadwals = jadwals;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_jadwal, null);

		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		Jadwal jadwal = mJadwals.get(position);
		// Free seats are total seats minus bookings; for example, 12 seats with 5 booked shows 7.
		int tersedia = jadwal.jumlah_kursi - jadwal.jumlah_booking;
		String harga = StringUtils.toRupiahFormat(String.valueOf(jadwal.harga_tiket));

		// The time and seat count are wrapped in colour and bold tags so that Html.fromHtml
		// renders them highlighted inside one TextView.
		String primary = "Pukul <font color='#FF9800'><b>" + jadwal.jam_berangkat +
				"</b></font> Tersedia <font color='#FF9800'><b>" + tersedia + "</b></font> Kursi";

		// Stored on the holder so that onClick reports the schedule currently bound to this row,
		// not the one it showed before recycling.
		viewHolder.mJadwal = jadwal;

		viewHolder.mPrimary.setText(Html.fromHtml(primary), TextView.BufferType.SPANNABLE);

		// Reset state that a recycled row may still carry
		viewHolder.mSale.setVisibility(View.VISIBLE);
		// Only the strike-through promo branch sets this flag, so it is cleared here first;
		// otherwise a recycled row would keep striking out a normal price.
		viewHolder.mSecondary.setPaintFlags(viewHolder.mSecondary.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		if (jadwal.promo != null) {
			// Discounted price is the ticket price minus the promo cut; for example, 150000 minus
			// 25000 gives 125000.
			int hargaPotongan = jadwal.harga_tiket - jadwal.promo.potongan;
			// An empty kuota_id means the promo has no quota; kursi then chooses between a price
			// range and a struck-out price.
			if (jadwal.promo.kuota_id.equals("")) {
				// With kursi set, the discounted and full prices appear as a range in the second
				// line and the third line is cleared.
				if (!jadwal.promo.kursi.equals("")) {
					String hargaTiketToRupiah = StringUtils.toRupiahFormat(String.valueOf(jadwal.harga_tiket));
					String hargaPotonganToRupiah = StringUtils.toRupiahFormat(String.valueOf(hargaPotongan));

					String hargaPromo = "<font color='#8bc34a'>" + hargaPotonganToRupiah + " - " + hargaTiketToRupiah + "</b></font>";
					viewHolder.mSecondary.setText(Html.fromHtml(hargaPromo), TextView.BufferType.SPANNABLE);
					viewHolder.mThird.setText("");
					viewHolder.mSale.setImageResource(R.drawable.ic_sale);
				} else {
					// With kursi empty, the full price goes in the second line struck out and the
					// discounted price goes in the third line.
					String hargaPotonganToRupiah = StringUtils.toRupiahFormat(String.valueOf(hargaPotongan));

					String hargaNormal = "<font color='#f44336'><strike>" + harga + "</strike></font>";
					String hargaPromo = "<font color='#8bc34a'><b>" + hargaPotonganToRupiah + "</b></font>";
					viewHolder.mSecondary.setText(Html.fromHtml(hargaNormal), TextView.BufferType.SPANNABLE);
					viewHolder.mThird.setText(Html.fromHtml(hargaPromo), TextView.BufferType.SPANNABLE);
					viewHolder.mSecondary.setPaintFlags(viewHolder.mSecondary.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					viewHolder.mSale.setImageResource(R.drawable.ic_sale);
				}
			} else {
				// A quota-based promo whose kuota is 0 is shown exactly like a schedule with no
				// promo: plain price, sale icon hidden.
				if (jadwal.promo.kuota == 0) {
					String hargaNormal = "<font color='#8bc34a'>" + harga + "</b></font>";
					viewHolder.mSecondary.setText(Html.fromHtml(hargaNormal), TextView.BufferType.SPANNABLE);
					viewHolder.mThird.setText("");
					viewHolder.mSale.setImageResource(R.drawable.ic_nonsale);
					viewHolder.mSale.setVisibility(View.GONE);
				} else {
					// A quota-based promo with kuota other than 0 shows the same
					// discounted-to-full range as the kursi case.
					String hargaTiketToRupiah = StringUtils.toRupiahFormat(String.valueOf(jadwal.harga_tiket));
					String hargaPotonganToRupiah = StringUtils.toRupiahFormat(String.valueOf(hargaPotongan));

					String hargaPromo = "<font color='#8bc34a'>" + hargaPotonganToRupiah + " - " + hargaTiketToRupiah + "</b></font>";
					viewHolder.mSecondary.setText(Html.fromHtml(hargaPromo), TextView.BufferType.SPANNABLE);
					viewHolder.mThird.setText("");
					viewHolder.mSale.setImageResource(R.drawable.ic_sale);
				}
			}
		} else {
			// Without a promo only the normal price is shown, and the sale icon is swapped for the
			// non-sale image and then hidden.
			String hargaNormal = "<font color='#8bc34a'>" + harga + "</b></font>";
			viewHolder.mSecondary.setText(Html.fromHtml(hargaNormal), TextView.BufferType.SPANNABLE);
			viewHolder.mThird.setText("");
			viewHolder.mSale.setImageResource(R.drawable.ic_nonsale);
			viewHolder.mSale.setVisibility(View.GONE);
		}

		// All three text views get the light typeface on every bind, after their text has been
		// set.
		TypefaceHelper.getInstance().setTypeface(viewHolder.mPrimary, R.string.font_light);
		TypefaceHelper.getInstance().setTypeface(viewHolder.mSecondary, R.string.font_light);
		TypefaceHelper.getInstance().setTypeface(viewHolder.mThird, R.string.font_light);
	}

	@Override
	public int getItemCount() {
		return mJadwals.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView mPrimary;
		public TextView mSecondary;
		public TextView mThird;
		public ImageView mSale;
		public Jadwal mJadwal;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);

			mPrimary = (TextView) itemLayoutView.findViewById(R.id.primary);
			mSecondary = (TextView) itemLayoutView.findViewById(R.id.secondary);
			mThird = (TextView) itemLayoutView.findViewById(R.id.third);
			mSale = (ImageView) itemLayoutView.findViewById(R.id.sale);

			itemLayoutView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Passes the schedule bound to this row to the fragment returned by
			// CariTravelFragment.getInstance().
			CariTravelFragment.getInstance().getJadwalFromFragmentContainer(mJadwal);
		}
	}
}
