/*
 * Stand-in for MarkView (tr.xip.markview), which no registry serves: a ring that fills to
 * mark / max and shows the mark in its middle. It reads its attributes through tr.xip.markview.R.
 */
package tr.xip.markview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MarkView extends View {

    private int mMark;
    private int mMax;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mStrokeColors;

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarkView);
        mMark = a.getInteger(R.styleable.MarkView_mv_mark, 0);
        mMax = a.getInteger(R.styleable.MarkView_mv_max, 100);
        mStrokeColors = getResources().getIntArray(a.getResourceId(R.styleable.MarkView_mv_strokeColors, R.array.mv_mark_colors));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(a.getColor(R.styleable.MarkView_mv_ringColor, 0xFFE0E0E0));
        mRingPaint.setStrokeWidth(a.getDimension(R.styleable.MarkView_mv_ringWidth, 4));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(a.getDimension(R.styleable.MarkView_mv_strokeWidth, 8));
        mTextPaint.setColor(a.getColor(R.styleable.MarkView_mv_textColor, 0xFF000000));
        mTextPaint.setTextSize(a.getDimension(R.styleable.MarkView_mv_textSize, 32));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        a.recycle();
    }

    public int getMark() {
        return mMark;
    }

    public void setMark(int mark) {
        mMark = mark;
        invalidate();
    }

    /**
     * The stroke takes the first colour when nearly empty and the last when full.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mStrokePaint.getStrokeWidth();
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        float share = Math.max(0, Math.min(1, mMark / (float) mMax));
        mStrokePaint.setColor(mStrokeColors[Math.min(mStrokeColors.length - 1, (int) (share * mStrokeColors.length))]);
        canvas.drawOval(oval, mRingPaint);
        canvas.drawArc(oval, -90, 360 * share, false, mStrokePaint);
        canvas.drawText(String.valueOf(mMark), getWidth() / 2f, getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
