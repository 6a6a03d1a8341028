/*
 * Draws a PIN entry field as a row of mPinCodeLength boxes on the canvas, each showing one entered
 * character. Box width, height and margin come from a three-entry integer resource read at
 * construction. Box colours show state: filled for entered characters, highlighted for the next
 * slot, dark for the rest. Focus changes and touches hide the soft keyboard when it is active for
 * this view.
 */
package com.intel.android.widi.app.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.intel.android.widi.app.R;

public class PinEditText extends EditText {

    public static final String TAG = PinEditText.class.getSimpleName();

    /**
     * Number of boxes drawn; while it is 0, onDraw draws no boxes.
     */
    public int mPinCodeLength;

    private Paint mPaint, mPaint2;

    private Rect mRect;

    /**
     * Box width, box height and the gap between boxes, taken from entries 0, 1 and 2 of the
     * resource array.
     */
    float width, height, margin;

    /**
     * Field initialisers run after the superclass constructor, so getResources is usable here;
     * setupView needs at least three entries.
     */
    int[] mEnterPinTextSizes = getResources().getIntArray(R.array.enter_pin_text_size);

    private Paint selected;
    private Paint empty;
    private Paint filled;
    private Paint paint;

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ORs in the flag so the input type bits already set in XML are kept.
        this.setInputType(this.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setupView();
    }

    private void setupView() {
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Style.STROKE);
        mPaint.setColor(getResources().getColor(android.R.color.black));

        mPaint2 = new Paint();
        mPaint2.setStyle(Style.FILL);
        mPaint2.setColor(Color.WHITE);
        mPaint2.setTextAlign(Align.CENTER);

        selected = new Paint();
        selected.setColor(0xFF33B5E5);
        selected.setStyle(Style.FILL);

        empty = new Paint();
        empty.setColor(Color.BLACK);
        empty.setStyle(Style.FILL);

        filled = new Paint();
        filled.setColor(0xFF1F67A6);
        filled.setStyle(Style.FILL);

        width = mEnterPinTextSizes[0];
        height = mEnterPinTextSizes[1];
        margin = mEnterPinTextSizes[2];
        // Text fills the box height less a margin at top and bottom, e.g. height 60 and margin 8
        // give 44.
        mPaint2.setTextSize(height - margin * 2);
        this.setTextSize(height - margin * 2);
        // The cursor is hidden; the highlighted box marks the next position instead.
        this.setCursorVisible(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first, for focus and selection, before the keyboard is
        // hidden.
        boolean ret = super.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float left;
        boolean draw_char;

        Editable editable = getText();
        String pinText = editable.toString();

        // Only four-box fields have their left edge reset from a resource, on every draw.
        if (mPinCodeLength == 4) {
            setLeft(getResources().getInteger(R.integer.enter_pin_left));
        }
        if (editable.length() < mPinCodeLength) {
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        // Example: with text "12" and the cursor at 2, the selection range is empty, so boxes 0
        // and 1 are filled, box 2 is highlighted and the rest are empty.
        for (int i = 0; i < mPinCodeLength; i++) {

            // Boxes inside the selection range, its end excluded, are filled once any digit
            // exists. Otherwise entered digits are filled, the next slot is highlighted and the
            // rest are empty.
            if (i >= getSelectionStart() && i < getSelectionEnd()) {
                if (pinText.length() > 0) {
                    paint = filled;
                } else {
                    paint = selected;
                }
            } else if (i < pinText.length()) {
                paint = filled;
            } else if (i == pinText.length()) {
                paint = selected;
            } else {
                paint = empty;
            }

            draw_char = i < pinText.length();

            // boxes after the fourth are shifted right by half a box
            left = (width + margin) * i;
            // Example: width 40 and margin 5 put box 3 at 135 and box 4 at 180 + 20 = 200, leaving
            // a 25-pixel gap.
            if (i > 3) {
                left += width / 2;
            }
            canvas.drawRect(left, 0, left + width, height, paint);
            if( draw_char ) {
            	// Draws only character i, centred on the box by mPaint2's CENTER alignment, with
            	// its baseline 1.5 margins above the box bottom.
            	canvas.drawText(pinText,i, i+1, left+width/2, height-margin*1.5f, mPaint2);
            }
        }

    }
}
