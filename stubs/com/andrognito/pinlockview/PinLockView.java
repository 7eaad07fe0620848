/*
 * Stand-in for the PinLockView library's keypad (not served by any registry): the digits 0-9 and
 * a delete key, reporting to a PinLockListener and to attached IndicatorDots.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout implements View.OnClickListener {
    private static final String DELETE = "\u232B";
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE}};

    private String mPin = "";
    private int mPinLength = 4;
    private PinLockListener mListener;
    private IndicatorDots mIndicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            for (String key : keys) {
                Button button = new Button(context);
                button.setText(key);
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(this);
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        mIndicatorDots.setPinLength(mPinLength);
    }

    public void setPinLockListener(PinLockListener listener) {
        mListener = listener;
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        if (mIndicatorDots != null) {
            mIndicatorDots.setPinLength(pinLength);
        }
    }

    public void setTextColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout row = (LinearLayout) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ((Button) row.getChildAt(j)).setTextColor(color);
            }
        }
    }

    /**
     * Clears the digits and the dots without telling the listener.
     */
    public void resetPinLockView() {
        mPin = "";
        updateDots();
    }

    @Override
    public void onClick(View view) {
        String key = ((Button) view).getText().toString();
        if (DELETE.equals(key)) {
            if (mPin.isEmpty()) {
                return;
            }
            mPin = mPin.substring(0, mPin.length() - 1);
            updateDots();
            if (mListener != null) {
                if (mPin.isEmpty()) {
                    mListener.onEmpty();
                } else {
                    mListener.onPinChange(mPin.length(), mPin);
                }
            }
        } else if (mPin.length() < mPinLength) {
            mPin += key;
            updateDots();
            if (mListener != null) {
                // On the last digit this calls onPinChange and then onComplete, while the library
                // calls only onComplete. A digit pressed when the PIN is full is dropped here,
                // whereas the library, with its delete key shown, calls onComplete again.
                mListener.onPinChange(mPin.length(), mPin);
                if (mPin.length() == mPinLength) {
                    mListener.onComplete(mPin);
                }
            }
        }
    }

    private void updateDots() {
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDot(mPin.length());
        }
    }
}
