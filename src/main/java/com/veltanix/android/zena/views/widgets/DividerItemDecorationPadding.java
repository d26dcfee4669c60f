/*
 * In onDraw, which draws beneath the rows, each laid-out child gets the drawable placed under it.
 * The drawable starts at the child's bottom edge and is as tall as its intrinsic height. It spans
 * horizontally between the list's left and right padding.
 */
package com.veltanix.android.zena.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable under each row, inset by the list's own padding.
 */
public class DividerItemDecorationPadding extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecorationPadding(Context context, int drawable) {
        mDivider = ContextCompat.getDrawable(context, drawable);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The drawable is re-bounded and drawn once for each child, the last one included, so
            // the bottom row also gets a line.
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
