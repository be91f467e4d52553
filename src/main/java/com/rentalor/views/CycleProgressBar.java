/*
 * Paints the ring in two passes in onDraw: a gray circle over the full 360 degrees, then a
 * primary-colored arc whose sweep is the stored percent times 3.6 degrees, with the percent text
 * centered on top. setProgress only stores the value and calls invalidate, so the new ring appears
 * on the next draw.
 */
package com.rentalor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rentalor.filemanager.R;

/**
 * A ring that fills clockwise for a progress of 0 to 100, with the percent in its middle.
 */
public class CycleProgressBar extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStrokeWidth;
    private int mProgress;

    public CycleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = Utils.dp2px(getResources(), 8);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Utils.sp2px(getResources(), 20));
        mTextPaint.setColor(getResources().getColor(R.color.black));
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centered on the oval's edge, so insetting the oval by half the stroke
        // keeps the whole ring inside the view.
        float half = mStrokeWidth / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mRingPaint.setColor(getResources().getColor(R.color.gray));
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // Angle 0 points to three o'clock, so -90 starts the fill at the top; a progress of 63
        // sweeps 360 * 63 / 100 = 226.8 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
        // Ascent is negative and descent positive, so subtracting their average from the middle
        // centers the glyphs vertically.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", getWidth() / 2f, baseline, mTextPaint);
    }
}
