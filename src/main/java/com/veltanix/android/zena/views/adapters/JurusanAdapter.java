package com.veltanix.android.zena.views.adapters;

import com.veltanix.android.zena.fragments.CariTravelFragment;
import com.veltanix.android.zena.models.Jurusan;

/**
 * Destination branches under their city; a tap sets the route of the search form.
 */
public class JurusanAdapter extends StickyPickerAdapter<Jurusan> {

    @Override
    String getHeader(Jurusan jurusan) {
        return jurusan.kotaTujuan;
    }

    @Override
    String getTitle(Jurusan jurusan) {
        return jurusan.cabangTujuan;
    }

    @Override
    void onPick(Jurusan jurusan) {
        CariTravelFragment.getInstance().getJurusanFromFragmentContainer(jurusan);
    }
}
