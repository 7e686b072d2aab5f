/*
 * Gives a swatch's color view a rounded-rectangle outline with a 2 dp corner radius. The size
 * comes from the layout params the view was added with, not from its measured bounds, so the
 * outline matches the inset that ColorSwatch computes.
 */
package com.brivolia.touchretouch.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.brivolia.touchretouch.support.DisplayUtil;

class RoundOutlineProvider extends ViewOutlineProvider {

    final RelativeLayout.LayoutParams params;

    RoundOutlineProvider(ColorSwatch owner, RelativeLayout.LayoutParams params) {
            this.owner = owner;
            this.params = params;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, params.width, params.height, DisplayUtil.dpToPx(2.0f));
        }

        final ColorSwatch owner;
    }
