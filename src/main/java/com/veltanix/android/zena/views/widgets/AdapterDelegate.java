package com.veltanix.android.zena.views.widgets;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Handles one view type of a RecyclerView adapter: it decides which items it takes, creates their
 * holders and binds data to them.
 */
public interface AdapterDelegate<T> {

    /**
     * Return true if this AdapterDelegate is for the specified item in the data set.
     *
     * @param item     data source of Adapter
     * @param position index of item in Adapter
     * @return true if this AdapterDelegate is for the specified item in the data set.
     */
    boolean isForViewType(@NonNull T item, int position);

    /**
     * Returns the view type id of this AdapterDelegate.
     */
    int getItemViewType();

    /**
     * Must not return null; the holder created here is later passed to onBindViewHolder.
     */
    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * Called by RecyclerView.Adapter to display the data at the specified position.
     *
     * @param item     data source
     * @param position index of item
     * @param holder   ViewHolder which should be updated to represent the contents.
     */
    void onBindViewHolder(@NonNull T item, int position, @NonNull RecyclerView.ViewHolder holder);
}
