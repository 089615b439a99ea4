/*
 * Draws a reached line, the percentage text right after it, then an unreached line after the text,
 * so the text moves along as progress grows. The track leaves room for the text width, which keeps
 * the text inside the right padding at 100%.
 */
package com.welbera.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的水平进度条
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10sp converted to pixels.
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one line of text plus vertical padding, while the width follows the
        // parent's spec.
        int height = (int) (mPaint.descent() - mPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mPaint.measureText(text);
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight() - textWidth;
        // With left 0, right 200 and progress 25, the reached line ends and the text starts at x
        // 50.
        float reached = left + (right - left) * mProgress / MAX;
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.parseColor("#296DE4"));
        canvas.drawLine(left, y, reached, y, mPaint);
        // Moving the baseline by half of descent plus ascent centres the text vertically on the
        // line.
        canvas.drawText(text, reached, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        // Starts after the text and ends at the right padding edge, so at 100% it has zero length.
        canvas.drawLine(reached + textWidth, y, right + textWidth, y, mPaint);
    }
}
