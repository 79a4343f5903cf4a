/*
 * Draws 27 labels in equal-height cells down the view and maps each touch's Y position to one of
 * those cells. `mChoose` is the state shared by drawing and touch handling: `onTouchEvent` sets it
 * and calls `invalidate()`, and `onDraw` paints that cell black and bold and every other cell
 * gray. The listener is told only when the chosen cell changes or the touch ends.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of the letters "#" and A to Z, in the order of the city list. Touching or sliding
 * reports the letter under the finger; lifting the finger reports null.
 */
public class SideLetterBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into `LETTERS` of the highlighted cell; -1 means no cell is highlighted.
     */
    private int mChoose = -1;
    private OnLetterChangedListener mOnLetterChangedListener;

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal share of the height, e.g. 540 px / 27 = 20 px per cell.
        float cellHeight = (float) getHeight() / LETTERS.length;
        // At most 12sp, smaller when the bar is short.
        mPaint.setTextSize(Math.min(cellHeight * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // `ascent()` is negative, so this places the baseline to centre the text in its cell:
            // with a cell of 20, ascent -9 and descent 2, y = 20*i + (20 + 9 - 2) / 2 = 20*i +
            // 13.5.
            float y = cellHeight * i + (cellHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Converts the touch Y to a cell, e.g. y = 300 on a 540 px bar gives 300 / 540 *
                // 27 = 15, which is "O".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // A finger dragged above or below the bar gives an index below 0 or above 26, so
                // it is clamped to the first or last cell.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Moving within one cell produces no repeated callback and no redraw.
                if (index != mChoose) {
                    mChoose = index;
                    invalidate();
                    if (mOnLetterChangedListener != null) {
                        mOnLetterChangedListener.onLetterChanged(LETTERS[index]);
                    }
                }
                // Consuming `ACTION_DOWN` is what keeps the later `MOVE` and `UP` events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mOnLetterChangedListener != null) {
                    mOnLetterChangedListener.onLetterChanged(null);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        mOnLetterChangedListener = listener;
    }

    public interface OnLetterChangedListener {
        /**
         * @param letter the touched letter, or null when the touch ends
         */
        void onLetterChanged(String letter);
    }
}
