/*
 * Stand-in for the PinLockView library's IndicatorDots (not served by any registry): one dot per
 * PIN digit, filled as digits are entered.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {

    /**
     * There is no constant for type 1, FILL in the library, which shows dots only for the digits
     * entered; here that type draws like FIXED.
     */
    public @interface IndicatorType {
        int FIXED = 0;
        int FILL_WITH_ANIMATION = 2;
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private int mPinLength = 4;
    private int mFilled;
    private int mType = IndicatorType.FIXED;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotSize = 16 * context.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }

    public void setIndicatorType(int type) {
        mType = type;
    }

    void setPinLength(int pinLength) {
        mPinLength = pinLength;
        requestLayout();
        invalidate();
    }

    void updateDot(int filled) {
        mFilled = filled;
        if (mType == IndicatorType.FILL_WITH_ANIMATION) {
            setAlpha(0.4f);
            animate().alpha(1f).setDuration(150);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (mPinLength * mDotSize * 2), widthMeasureSpec),
                resolveSize((int) (mDotSize * 1.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mDotSize / 2 - 2;
        for (int i = 0; i < mPinLength; i++) {
            mPaint.setStyle(i < mFilled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(mDotSize * (2 * i + 1), getHeight() / 2f, radius, mPaint);
        }
    }
}
