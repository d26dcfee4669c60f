/*
 * Base for a fallback delegate: isForViewType accepts every item and position, and the superclass
 * receives Integer.MAX_VALUE - 1.
 */
package com.veltanix.android.zena.views.widgets;

import android.support.annotation.NonNull;

public abstract class AbsFallbackAdapterDelegate<T> extends AbsAdapterDelegate<T> {

    public AbsFallbackAdapterDelegate() {
        super(Integer.MAX_VALUE - 1);
    }

    @Override
    public boolean isForViewType(@NonNull T items, int position) {
        return true;
    }
}
