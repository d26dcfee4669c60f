/*
 * Draws one grid cell for each seat record, with grid position n showing entry n of the given
 * list. A cell's text and background are chosen from the record's type code: "S", "K" and "B" each
 * get their own background. Any other seat gets the promo background when its number is among the
 * schedule's promo seats, and the plain seat background otherwise. The promo seat numbers are read
 * once, when the adapter is built.
 */
package com.veltanix.android.zena.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.models.KursiDetil;

import java.util.Arrays;
import java.util.List;

/**
 * The cells of the seat grid. The driver, empty cells and booked seats each have their own look;
 * free seats, and the schedule's promo seats apart, turn to the chosen colour when the grid checks
 * them.
 */
public class KursiAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<KursiDetil> mKursiList;
    private final List<String> mKursiPromo;

    public KursiAdapter(Context context, List<KursiDetil> kursiList, Jadwal jadwal) {
        mContext = context;
        mKursiList = kursiList;
        // The promo seats are a comma-separated list of seat numbers, split as they stand with no
        // trimming. For example "1,2" gives "1" and "2", and only seats whose number equals one of
        // these exactly get the promo look. A schedule with no promo gives an empty list, so no
        // seat is drawn as promo.
        mKursiPromo = Arrays.asList(jadwal.promo == null ? new String[0] : jadwal.promo.kursi.split(","));
    }

    @Override
    public int getCount() {
        return mKursiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mKursiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position. BookingTest passes the position as the id when it clicks a
        // cell.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is. The cast needs the root of list_item_kursi to be a
        // TextView.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_kursi, parent, false));
        KursiDetil kursi = mKursiList.get(position);
        // Only "K" cells are blank; every other type, driver and booked seats included, shows its
        // seat number.
        cell.setText(kursi.type.equals("K") ? "" : kursi.no);
        // The type checks come before the promo check. A driver, blank or booked seat is therefore
        // never drawn as promo, even when its number is listed.
        if (kursi.type.equals("S")) {
            cell.setBackgroundResource(R.color.colorKursiSopir);
        } else if (kursi.type.equals("K")) {
            // Resource 0 removes the background. Without this, a recycled cell would keep the
            // colour of the seat it showed before.
            cell.setBackgroundResource(0);
        } else if (kursi.type.equals("B")) {
            cell.setBackgroundResource(R.color.colorKursiBooked);
        } else if (mKursiPromo.contains(kursi.no)) {
            cell.setBackgroundResource(R.drawable.bg_kursi_promo);
        } else {
            cell.setBackgroundResource(R.drawable.bg_kursi);
        }
        return cell;
    }
}
