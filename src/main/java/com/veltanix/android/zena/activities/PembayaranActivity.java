/*
 * Hosts PembayaranFragment for a CariTravel passed as a Serializable Intent extra, reusing the
 * activity_kursi layout for its R.id.content container. The fragment is created and added only on
 * first creation. After re-creation the fragment that the saved state restored into
 * R.id.content is looked up.
 */
package com.veltanix.android.zena.activities;

import android.os.Bundle;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.fragments.PembayaranFragment;
import com.veltanix.android.zena.models.CariTravel;

public class PembayaranActivity extends BaseActivity {

    private CariTravel cariTravel;
    private PembayaranFragment mPembayaranFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kursi);
        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);
        setSubActivity("Pembayaran");

        // The launching Intent must carry a CariTravel under exactly this key.
        Bundle b = getIntent().getExtras();
        cariTravel = (CariTravel) b.getSerializable("com.veltanix.android.zenaCARI_TRAVEL");

        if (savedInstanceState == null) {
            mPembayaranFragment = PembayaranFragment.newInstance(cariTravel);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, mPembayaranFragment).commit();
        } else {
            mPembayaranFragment = (PembayaranFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }
}
