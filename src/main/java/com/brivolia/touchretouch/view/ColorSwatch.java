/*
 * Shows one color as a small rounded rectangle, with a selection icon behind it that is visible
 * only while the swatch is selected. The icon is added at once. The color view is built in a task
 * posted to the icon, after layout, because its size is taken from the icon's measured size minus
 * a dp inset. colorView is null until that task runs, so setColor relies on it having run.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.DisplayUtil;

public class ColorSwatch extends RelativeLayout {

    private ImageView selectedIcon;
    private View colorView;
    /**
     * Kept apart from the view's background, so getColor answers even before the posted task has
     * created colorView.
     */
    private int color;

    public ColorSwatch(int color, Context context) {
        super(context);
        this.color = color;

        selectedIcon = new ImageView(context);
        selectedIcon.setImageResource(R.drawable.drawing_icon_selected);
        // INVISIBLE rather than GONE keeps the icon in the layout, so its width and height are
        // real when the posted task reads them.
        selectedIcon.setVisibility(INVISIBLE);
        LayoutParams selectedParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        selectedParams.addRule(CENTER_HORIZONTAL);
        this.addView(selectedIcon, selectedParams);

        selectedIcon.post(()->{
            colorView = new View(context);
            colorView.setBackgroundColor(this.color);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The color view is 4 dp shorter and 8 dp narrower than the icon and centered on it,
            // so the icon's edges show around the color.
            params.height = selectedIcon.getHeight() - DisplayUtil.dpToPx(4.0f);
            params.width = selectedIcon.getWidth() - DisplayUtil.dpToPx(8.0f);
            params.addRule(CENTER_IN_PARENT);
            this.addView(colorView, params);

            // round view using outline
            RoundOutlineProvider provider = new RoundOutlineProvider(this, params);
            colorView.setOutlineProvider(provider);
            colorView.setClipToOutline(true);
        });

    }

    public void setColor(int color) {
        this.color = color;
        colorView.setBackgroundColor(color);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected) {
            selectedIcon.setVisibility(VISIBLE);
        } else {
            selectedIcon.setVisibility(INVISIBLE);
        }
    }
}
