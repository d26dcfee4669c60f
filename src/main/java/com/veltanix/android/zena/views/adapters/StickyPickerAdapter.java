/*
 * Base for single-choice lists with sticky headers. A subclass gives each item's header text, its
 * row title and what a pick does. Items live in a private list that only clear and add change.
 * Headers are not sorted or merged: getHeaderId groups runs of consecutive items with equal header
 * text. Each header therefore shows once only when the items are added already grouped.
 */
package com.veltanix.android.zena.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.veltanix.android.zena.R;

import java.util.ArrayList;

/**
 * A list to pick one item from, under sticky headers; consecutive items with the same header
 * share one. A tap hands the item to onPick.
 */
abstract class StickyPickerAdapter<T> extends RecyclerView.Adapter<StickyPickerAdapter.TextHolder>
        implements StickyRecyclerHeadersAdapter<StickyPickerAdapter.TextHolder> {

    private final ArrayList<T> mItems = new ArrayList<>();

    abstract String getHeader(T item);

    abstract String getTitle(T item);

    abstract void onPick(T item);

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The position must lie in 0..size; ArrayList throws IndexOutOfBoundsException otherwise.
     * Unlike clear, this notifies only the one inserted row.
     */
    public void add(int position, T item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        final T item = mItems.get(position);
        holder.mText.setText(getTitle(item));
        // A new listener is set on every bind, so a recycled row always picks the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPick(item);
            }
        });
        TypefaceHelper.getInstance().setTypeface(holder.mText, R.string.font_light);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The position of the first item under the same header.
     */
    @Override
    public long getHeaderId(int position) {
        // The header id is the index at the start of the item's run. For example, headers A, A, B,
        // A give ids 0, 0, 2, 3, so the second run of A gets a header of its own. getHeader must
        // not return null, because the previous item's header is compared with equals.
        String header = getHeader(mItems.get(position));
        int first = position;
        while (first > 0 && getHeader(mItems.get(first - 1)).equals(header)) {
            first--;
        }
        return first;
    }

    @Override
    public TextHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(TextHolder holder, int position) {
        // The library passes an item's position here, so the header text is taken from that item.
        holder.mText.setText(getHeader(mItems.get(position)));
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView mText;

        TextHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
