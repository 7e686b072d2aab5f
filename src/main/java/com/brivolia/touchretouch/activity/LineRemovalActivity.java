/*
 * Sets up the line removal screen. ButterKnife first binds the annotated views from the inflated
 * layout. Then the notch helper is attached and queried, and if the screen has a notch the top
 * toolbar is moved below the lowest notch edge so the notch does not cover it.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.text.TextBuilder;
import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.TouchEventView;

public class LineRemovalActivity extends BaseActivity {

    /**
     * ButterKnife.bind fills these fields through LineRemovalActivity_ViewBinding, which throws if
     * any id is missing. Its unbind sets them back to null.
     */
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivContrast)
    ImageView ivContrast;
    @BindView(R.id.sizeSeekBar)
    SeekBar sizeSeekBar;
    @BindView(R.id.btnLast)
    RelativeLayout btnLast;
    @BindView(R.id.lineTextView)
    TextView lineTextView;
    @BindView(R.id.btnLine)
    RelativeLayout btnLine;
    @BindView(R.id.segmentTextView)
    TextView segmentTextView;
    @BindView(R.id.btnSegment)
    RelativeLayout btnSegment;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_removal);
        // Must follow setContentView, because binding looks the ids up in the inflated view tree.
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().attach(this);
        WindowInsetsHelper.getInstance().getNotchInfo(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResult(NotchScreen.ResizeResult resizeResult) {
                Log.i("LineRemovalActivity", TextBuilder.newBuilder("Is this screen notch? ").append(resizeResult.hasNotch).toString());
                if (resizeResult.hasNotch) {
                    // topMargin takes the largest bottom among all notch rects.
                    // For example, bottoms 80 then 0 leave a margin of 80.
                    int maxBottom = 0;
                    for (Rect rect : resizeResult.notchRects) {
                        Log.i("LineRemovalActivity", TextBuilder.newBuilder("notch screen Rect =  ").append(rect.toShortString()).toString());
                        // The cast requires topLayout's parent to be a RelativeLayout; any other
                        // parent type throws ClassCastException.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        // The margin is rewritten on every pass, so the last write holds the
                        // running maximum; an empty rect list leaves it unchanged.
                        params.topMargin = maxBottom;
                        topLayout.setLayoutParams(params);
                    }
                }
            }
        });
    }
}
