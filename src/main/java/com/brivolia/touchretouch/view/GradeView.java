/*
 * Draws a row of five white circles of growing size joined by a line, marks the chosen one with a
 * smaller inner disc in the highlight color, and lets a finger pick one. onSizeChanged spreads the
 * circle centres evenly across the width; onDraw and touch handling both read those centres and
 * throw if they have not been laid out. Touches report onSelecting while the finger is down or
 * moving and onSelected on lift, and setSelected changes the choice from code.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.support.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹级别视图
 */
public class GradeView extends View {
    // 接口
    public  interface  SelectionListener {
        /**
         * onSelecting carries the index under the finger while it is down or moving; onSelected
         * carries the index on lift, which stays the previous selection when the lift lands
         * between circles.
         */
        void onSelected(int position);
        void onSelecting(int position);
    }
    private int viewWidth; // 布局宽度
    private int viewHeight;// 布局高度
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF lastTouch;
    private int selected; // 选中的位置级别
    private int selectedColor;
    /**
     * Width of one slot, equal to the largest circle, so every circle fits inside its slot.
     */
    private int itemSize;
    private List<Integer> sizes;
    /**
     * X centre of each circle in pixels, filled by onSizeChanged and indexed like sizes.
     */
    private List<Integer> centers;
    public  SelectionListener listener;



    // 笔迹级别视图
    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // 构造
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DisplayUtil.dp2px(2));
        selectedColor = Color.parseColor("#DDFF00");
        sizes = new ArrayList<>();
        sizes.add(DisplayUtil.dp2px(7));
        sizes.add(DisplayUtil.dp2px(11));
        sizes.add(DisplayUtil.dp2px(15));
        sizes.add(DisplayUtil.dp2px(22));
        sizes.add(DisplayUtil.dp2px(27));
        itemSize = sizes.get(sizes.size() - 1);
        centers = new ArrayList<>();
    }

    /**
     * Hit-tests lastTouch against a band itemSize wide around each centre over the full height;
     * e.g. itemSize 81 and centre 40 accept x from 0 to 81, since 81/2 is 40 in integer math. A
     * match is also stored in selected; a touch in a gap returns -1.
     */
    private int indexAt() {
        for (int i = 0; i < sizes.size(); i++) {
            int centerX = centers.get(i);
            // 找到此位置
            boolean isMatch = lastTouch.x >= centerX - itemSize / 2 &&
                    lastTouch.x <= centerX - itemSize / 2 + itemSize &&
                    lastTouch.y >= 0 && lastTouch.y <= viewHeight;
            if (isMatch) {
                selected = i;
                return selected;
            }
        }
        return -1;
    }

    // 方法1：获取当前选中的值
    public int getSelected() {
        return selected;
    }

    // 方法2：获取数量
    public int getCount() {
        return sizes.size();
    }

    // 方法3：设置选中
    public void setSelected(int selected, boolean needNotice) {
        // No range check here; onDraw skips the highlight for an index outside the list.
        this.selected = selected;
        invalidate();
        if (needNotice && listener != null) {
            listener.onSelected(selected);
        }
    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        // Throws until onSizeChanged has filled centers, since each circle needs its centre.
        if (sizes.size() != centers.size()) {
            throw new RuntimeException("列表个数不一致");
        }

        if (sizes != null && !sizes.isEmpty()) {
            // 初始化背景
            paint.setColor(Color.WHITE);
            for (int i = 0; i < sizes.size(); i++) { // size集合
                canvas.drawCircle(centers.get(i), viewHeight / 2f, sizes.get(i) / 2f, paint);
            }
            // Uses the 2 dp stroke width set in the constructor, because drawLine ignores the fill
            // style.
            canvas.drawLine(centers.get(0), viewHeight / 2f, centers.get(centers.size() - 1),
                    viewHeight / 2f, paint);

            // 切换当前选择的按钮样式
            if (selected < sizes.size() && selected >= 0) {
                paint.setColor(selectedColor);
                // The highlight disc is 85 percent of that circle's diameter, leaving a white ring
                // around it.
                canvas.drawCircle(centers.get(selected), viewHeight / 2f,
                        sizes.get(selected) / 2f * 0.85f, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Throws if the slots cannot sit side by side without overlapping.
        if (viewWidth < sizes.size() * itemSize) {
            throw new RuntimeException("长度不够");
        }

        // 平均间距
        int margin = (viewWidth - sizes.size() * itemSize) / (sizes.size() - 1);
        int centerX = itemSize / 2;
        centers.clear();
        centers.add(centerX);
        for (int i = 1; i < sizes.size(); i++) {
            centerX = centerX + itemSize + margin;
            centers.add(centerX);
        }
    }

    // 监听事件状态
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sizes.size() != centers.size()) {
            throw new RuntimeException("列表个数不一致");
        }


        int index;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = new PointF(event.getX(), event.getY());
                index = indexAt();
                if (index != -1) {
                    selected = index;
                    invalidate();
                    if ( listener != null) {
                        listener.onSelecting(selected);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 移动的最小偏移量
                float lastDis = (float) Math.sqrt(
                        (event.getX() - lastTouch.x) * (event.getX() - lastTouch.x) +
                                (event.getY() - lastTouch.y) * (event.getY() - lastTouch.y));

                // Moves of 5 pixels or less from the last hit-tested point are ignored, and
                // lastTouch only advances past that threshold.
                if (lastDis > 5) {
                    lastTouch = new PointF(event.getX(), event.getY());
                    index = indexAt();
                    if (index != -1) {
                        selected = index;
                        invalidate();
                        if (listener != null){
                            listener.onSelecting(selected);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastTouch = new PointF(event.getX(), event.getY());
                index = indexAt();
                if (index != -1) {
                    selected = index;
                    invalidate();
                }
                if (listener != null) {
                    listener.onSelected(selected);
                }
                break;
        }
        return true;
    }
}
