/*
 * Shows the settings layout as a sub-screen titled with R.string.action_settings, applies the
 * light font to its whole container and reports the screen name on every resume. Each row opens
 * its screen: personal information, changelog and about.
 */
package com.veltanix.android.zena.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSubActivity(R.string.action_settings);

        mContainer = (RelativeLayout) findViewById(R.id.container);
        findViewById(R.id.personal_information).setOnClickListener(this);
        findViewById(R.id.changelog).setOnClickListener(this);
        findViewById(R.id.about_application).setOnClickListener(this);

        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("SettingsActivity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_information:
                startActivity(new Intent(this, UserActivity.class));
                break;
            case R.id.changelog:
                startActivity(new Intent(this, ChangelogActivity.class));
                break;
            case R.id.about_application:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
