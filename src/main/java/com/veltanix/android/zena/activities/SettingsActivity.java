/*
 * Shows the settings layout as a sub-screen titled with R.string.action_settings, applies the
 * light font to its whole container and reports the screen name on every resume.
 */
package com.veltanix.android.zena.activities;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;

public class SettingsActivity extends BaseActivity {

    private RelativeLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSubActivity(R.string.action_settings);

        mContainer = (RelativeLayout) findViewById(R.id.container);

        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("SettingsActivity");
    }
}
