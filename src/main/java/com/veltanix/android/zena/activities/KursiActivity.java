/*
 * Hosts KursiFragment for a chosen Jadwal and CariTravel, both read as Serializable extras from
 * the launching Intent. On first creation it builds the fragment and puts it in R.id.content. On
 * re-creation it looks up the fragment restored into R.id.content instead of adding a second copy.
 */
package com.veltanix.android.zena.activities;

import android.os.Bundle;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.fragments.KursiFragment;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.Jadwal;

public class KursiActivity extends BaseActivity {

    private Jadwal mJadwal;
    private CariTravel mCariTravel;
    private KursiFragment mKursiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kursi);
        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);
        setToolbar(false);
        getSupportActionBar().setTitle(R.string.toolbar_title_beli_tiket);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching Intent must carry extras under both of these keys. The casts assume each
        // value is of the matching model type.
        Bundle b = getIntent().getExtras();
        mJadwal = (Jadwal) b.getSerializable("com.veltanix.android.zenaJADWAL");
        mCariTravel = (CariTravel) b.getSerializable("com.veltanix.android.zenaCARI_TRAVEL");

        if (savedInstanceState == null) {
            mKursiFragment = KursiFragment.newInstance(mCariTravel, mJadwal);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, mKursiFragment).commit();
        } else {
            mKursiFragment = (KursiFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }
}
