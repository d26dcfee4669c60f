package com.veltanix.android.zena.views.adapters;

import com.veltanix.android.zena.fragments.CariTravelFragment;
import com.veltanix.android.zena.models.Cabang;

/**
 * Branches under their city; a tap sets the departure branch of the search form.
 */
public class CabangAdapter extends StickyPickerAdapter<Cabang> {

    @Override
    String getHeader(Cabang cabang) {
        return cabang.kota;
    }

    @Override
    String getTitle(Cabang cabang) {
        return cabang.nama;
    }

    @Override
    void onPick(Cabang cabang) {
        CariTravelFragment.getInstance().getCabangFromFragmentContainer(cabang);
    }
}
