package com.veltanix.android.zena.views.widgets;

/**
 * An AdapterDelegate whose view type is given to its constructor.
 */
public abstract class AbsAdapterDelegate<T> implements AdapterDelegate<T> {

    protected int viewType;

    public AbsAdapterDelegate(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }
}
