/*
 * Stand-in for the MaterialLockView pattern library (not served by any registry): a 3x3 grid of
 * dots joined by touch. The pattern string has one character per dot, '1' to '9' by position.
 */
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialLockView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Every method is empty, so a listener overrides only what it needs.
     */
    public static abstract class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternCleared() {
        }

        public void onPatternCellAdded(List<Cell> pattern, String SimplePattern) {
        }

        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Cell> mPattern = new ArrayList<>();
    private final boolean[][] mUsed = new boolean[3][3];
    private String mSimplePattern = "";
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode;
    private boolean mTactileFeedback;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void clearPattern() {
        mPattern.clear();
        mSimplePattern = "";
        for (boolean[] row : mUsed) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        invalidate();
        if (mListener != null) {
            mListener.onPatternCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onPatternDetected(new ArrayList<>(mPattern), mSimplePattern);
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || mUsed[row][column]) {
            return;
        }
        // Only the inner part of a cell takes the finger, so a path can pass between dots.
        float dx = x - (column + 0.5f) * cellWidth, dy = y - (row + 0.5f) * cellHeight;
        if (dx * dx + dy * dy > (cellWidth * cellWidth) / 9) {
            return;
        }
        mUsed[row][column] = true;
        mPattern.add(new Cell(row, column));
        mSimplePattern += (char) ('1' + row * 3 + column);
        if (mTactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mListener != null) {
            mListener.onPatternCellAdded(new ArrayList<>(mPattern), mSimplePattern);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int active = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean shown = mUsed[row][column] && !mInStealthMode;
                mPaint.setColor(shown ? active : Color.WHITE);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, cellWidth / 10, mPaint);
            }
        }
        if (mInStealthMode) {
            return;
        }
        mPaint.setColor(active);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1), to = mPattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, mPaint);
        }
    }
}
