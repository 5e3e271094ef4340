/*
 * Draws a list of strings as a vertical wheel five rows high that the user drags. selected holds
 * the committed index, and offset holds how far the finger has moved during a drag. target()
 * combines the two into the row now at the centre. onDraw highlights that row; onTouchEvent
 * reports it through selecting while moving and commits it on release through setDefault, which
 * calls endSelect. offset goes back to 0 on release, so the new row is drawn centred.
 */
package com.elmetec.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elmetec.teacher.util.DensityUtils;

import java.util.ArrayList;

/**
 * 竖直滚动的单列选择器：拖动选择，居中的一项为选中项，松手时回调 endSelect
 */
public class WheelView extends View {

    /**
     * Number of rows that fit in the measured height.
     */
    private static final int SHOWN = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    /**
     * Replaced by a copy in setData, so later changes to the caller's list do not show here.
     */
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    private float downY;
    /**
     * Pixels dragged since ACTION_DOWN, positive downward; it is 0 outside a drag.
     */
    private float offset;
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 40 dp, converted to pixels once here.
        itemHeight = DensityUtils.dp2px(context, 40);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setData(ArrayList<String> data) {
        this.data = new ArrayList<>(data);
        // New data always starts at the first item, and no endSelect is fired.
        selected = 0;
        invalidate();
    }

    public void resetData(ArrayList<String> data) {
        setData(data);
    }

    /**
     * 选中第 index 项，如同拖到该项后松手
     */
    public void setDefault(int index) {
        // An index out of range is ignored, as is any index when data is empty.
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
            if (onSelectListener != null) {
                onSelectListener.endSelect(selected, data.get(selected));
            }
        }
    }

    private int target() {
        // Dragging down moves earlier items to the centre, hence the subtraction. Example:
        // itemHeight 120, selected 5, offset 250 gives round(2.08) = 2, so row 3. An offset of
        // -700 gives -6, so row 11, which is clamped to the last index. Empty data gives 0.
        return Math.max(0, Math.min(data.size() - 1, selected - Math.round(offset / itemHeight)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on empty data lets touches fall through and keeps data.get from running
        // on an empty list.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.selecting(target(), data.get(target()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = event.getY() - downY;
                int index = target();
                // offset is cleared before setDefault invalidates, so the redraw shows the chosen
                // row at the centre.
                offset = 0;
                setDefault(index);
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that follow.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always five rows, whatever the parent allows; the width follows the
        // default rules.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * SHOWN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f + offset;
        for (int i = 0; i < data.size(); i++) {
            // Row i is drawn (i - selected) rows away from the centre, shifted by the current
            // drag.
            float y = center + (i - selected) * itemHeight;
            // Rows more than one row above the top or below the bottom are skipped, which keeps
            // long lists cheap to draw.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean current = i == target();
            paint.setColor(current ? Color.parseColor("#86af49") : Color.parseColor("#9b9b9b"));
            paint.setTextSize(itemHeight * (current ? 0.45f : 0.38f));
            // Adding a third of the text size to the baseline roughly centres the glyphs on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y + paint.getTextSize() / 3f, paint);
        }
    }
}
