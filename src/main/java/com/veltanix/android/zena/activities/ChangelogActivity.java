/*
 * Shows a fixed, hard-coded changelog as a scrolling list. onCreate builds the entries with getLog
 * and hands them to ChangelogAdapter, which renders headers and entries in one RecyclerView.
 * onResume reports the screen name each time the screen comes back to the foreground.
 */
package com.veltanix.android.zena.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.ChangelogContent;
import com.veltanix.android.zena.models.ChangelogHeader;
import com.veltanix.android.zena.models.DisplayableItem;
import com.veltanix.android.zena.views.adapters.ChangelogAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangelogActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ChangelogAdapter mAdapter;

    private LinearLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelog);
        setSubActivity(R.string.setting_changelog);

        mContainer = (LinearLayout) findViewById(R.id.container);

        // RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The list is built once and never changes afterwards, so the RecyclerView can keep its
        // size and skip re-measuring when items are bound.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adapter
        mAdapter = new ChangelogAdapter(this, getLog());
        mRecyclerView.setAdapter(mAdapter);

        // The light font is applied once to the whole container view tree rather than to each view
        // separately.
        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Changelog");
    }

    /**
     * Builds the changelog newest release first as one flat list. Each ChangelogHeader starts a
     * release, and the ChangelogContent items after it belong to that release until the next
     * header. Insertion order matters because the adapter shows items in list order.
     */
    private List<DisplayableItem> getLog() {
        List<DisplayableItem> log = new ArrayList<>();
        log.add(new ChangelogHeader("Versi 1.1 Januari 19, 2017"));
        log.add(new ChangelogContent("Bug: Fix minor bug"));
        log.add(new ChangelogContent("Bug: Fix timeout"));
        log.add(new ChangelogHeader("Versi 1.0 Maret 15, 2016"));
        log.add(new ChangelogContent("New: Settings"));
        log.add(new ChangelogContent("New: Personal informasi"));
        log.add(new ChangelogContent("New: Send feedback"));
        log.add(new ChangelogContent("New: Help"));
        log.add(new ChangelogContent("Update: UX"));
        log.add(new ChangelogContent("Bug: Fix minor bug"));
        return log;
    }
}
