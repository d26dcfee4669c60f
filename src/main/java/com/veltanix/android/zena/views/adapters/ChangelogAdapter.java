/*
 * Shows a list of DisplayableItem rows in a RecyclerView by handing each row to one of two
 * delegates, a header delegate and a fallback content delegate. getItemViewType asks the delegates
 * in the order they were added and returns the view type of the first that claims the position;
 * onCreateViewHolder and onBindViewHolder then find that delegate again by its type. Both
 * delegates inflate through the adapter's context and bind the same way, writing the item's text
 * into R.id.text, and differ only in layout. The list is kept as passed in, so changes to it show
 * once the caller notifies the adapter.
 */
package com.veltanix.android.zena.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Changelog;
import com.veltanix.android.zena.models.ChangelogHeader;
import com.veltanix.android.zena.models.DisplayableItem;
import com.veltanix.android.zena.views.widgets.AbsAdapterDelegate;
import com.veltanix.android.zena.views.widgets.AbsFallbackAdapterDelegate;
import com.veltanix.android.zena.views.widgets.AdapterDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The changelog: a header row for each release and a plain row for each of its lines, each kind
 * through its own AdapterDelegate; the first delegate that takes an item draws it.
 */
public class ChangelogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<DisplayableItem> mItems;
    private final List<AdapterDelegate<List<DisplayableItem>>> mDelegates = new ArrayList<>();

    public ChangelogAdapter(Context context, List<DisplayableItem> items) {
        mContext = context;
        mItems = items;
        // Order matters: getItemViewType takes the first delegate that claims a row, so
        // HeaderDelegate is asked before ContentDelegate.
        mDelegates.add(new HeaderDelegate());
        mDelegates.add(new ContentDelegate());
    }

    @Override
    public int getItemViewType(int position) {
        for (AdapterDelegate<List<DisplayableItem>> delegate : mDelegates) {
            if (delegate.isForViewType(mItems, position)) {
                return delegate.getItemViewType();
            }
        }
        throw new IllegalArgumentException("No delegate for position " + position);
    }

    private AdapterDelegate<List<DisplayableItem>> getDelegate(int viewType) {
        for (AdapterDelegate<List<DisplayableItem>> delegate : mDelegates) {
            // View types must differ between delegates, or every holder of a shared type goes to
            // the first delegate with it.
            if (delegate.getItemViewType() == viewType) {
                return delegate;
            }
        }
        throw new IllegalArgumentException("No delegate for view type " + viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDelegate(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type is used rather than a new lookup by position, so a holder is
        // always bound by the delegate that created it.
        getDelegate(holder.getItemViewType()).onBindViewHolder(mItems, position, holder);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private RecyclerView.ViewHolder inflate(ViewGroup parent, int layout) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
        // attachToRoot false applies the parent's layout params without adding the view, which
        // RecyclerView does itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false)) {
        };
    }

    /**
     * Every item, header or not, is cast to Changelog, so a ChangelogHeader must also be a
     * Changelog or this throws ClassCastException; both layouts need a TextView with id text.
     */
    private static void bind(List<DisplayableItem> items, int position, RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.text)).setText(((Changelog) items.get(position)).getText());
    }

    private class HeaderDelegate extends AbsAdapterDelegate<List<DisplayableItem>> {
        HeaderDelegate() {
            // Header rows use view type 0.
            super(0);
        }

        @Override
        public boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
            return items.get(position) instanceof ChangelogHeader;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return inflate(parent, R.layout.list_item_header);
        }

        @Override
        public void onBindViewHolder(@NonNull List<DisplayableItem> items, int position, @NonNull RecyclerView.ViewHolder holder) {
            bind(items, position, holder);
        }
    }

    private class ContentDelegate extends AbsFallbackAdapterDelegate<List<DisplayableItem>> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return inflate(parent, R.layout.list_item_text);
        }

        @Override
        public void onBindViewHolder(@NonNull List<DisplayableItem> items, int position, @NonNull RecyclerView.ViewHolder holder) {
            bind(items, position, holder);
        }
    }
}
