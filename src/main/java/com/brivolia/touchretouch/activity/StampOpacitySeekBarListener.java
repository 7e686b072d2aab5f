/*
 * Handles the stamp screen's opacity/offset seek bar, whose meaning depends on editMode and the
 * settings icon. In mode 1 it sets either the pending stamp opacity or the erase offset, and in
 * mode 0 it sets the brush renderer's opacity. Offset preview views appear only while dragging in
 * mode 1, and on release the final progress is written to the matching field.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

class StampOpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final StampActivity activity;

    StampOpacitySeekBarListener(StampActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (activity.editMode == 1) {
            // In mode 1 with settings selected, the bar is opacity; otherwise it is the vertical
            // touch offset.
            if(activity.ivSetting.isSelected()){
                activity.stampOpacityPending = progress;
                // Progress is scaled to 0..1 and shaped by calaProgressAlpha; the final local lets
                // the render-thread lambda capture it.
                final float opacity= activity.calaProgressAlpha((float)progress / 100.0f, 0.3f,0.2f);
                //修改放大镜中的阴影效果
                activity.offsetBigView.setOpacity(opacity);
                //直接修改stampRender里面的透明度
                activity.surfaceView.runOnRenderThread( () -> {
                    activity.stampRenderer.setOpacity(opacity);
                    activity.surfaceView.render(activity.surfaceTexture);
                });
            }else {
                activity.eraseOffset = progress;
                // The offset reaches half the image height at 100; for example, eraseOffset 60
                // with image height 800 gives 800 × 0.6 × 0.5 = 240.
                activity.offsetY = activity.imageBounds.height * ( ((float)activity.eraseOffset / 100.0f) * 0.5f);
                activity.updateOffsetViews(activity.tabContent.getWidth() / 2.0f,activity.tabContent.getHeight()/2.0f);
            }

        } else if (activity.editMode == 0) {
            // Mode 0 maps progress linearly to opacity, e.g. 75 → 0.75, and queues no render after
            // setting it.
            float pro = (float) progress / 100.0f;
            activity.surfaceView.runOnRenderThread(() -> activity.brushRenderer.setOpacity(pro) );
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Analytics and offset preview views belong to mode 1 only; other modes do nothing on
        // touch start.
        if(activity.editMode==1){

            if(activity.ivSetting.isSelected()){
                Analytics.logEvent("主编辑页面_印章_橡皮擦_设置_不透明度");
            }else {
                Analytics.logEvent("主编辑页面_偏移");
            }

            activity.offsetSmallView.setVisibility(View.VISIBLE);
            activity.offsetBigView.setVisibility(View.VISIBLE);
            activity.offsetBigView.postInvalidate();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(activity.editMode==1){
            activity.offsetSmallView.setVisibility(View.INVISIBLE);
            activity.offsetBigView.setVisibility(View.INVISIBLE);
            if(activity.ivSetting.isSelected()){
                // Release stores the bar's final progress into the same field onProgressChanged
                // chose for this state.
                activity.stampOpacityPending = seekBar.getProgress();
            }else {
                activity.eraseOffset = seekBar.getProgress();
            }

            Log.e("StampActivity", "onStopTrackingTouch: ");
        }else {
            // Outside mode 1 the value lands in stampOpacity, which onProgressChanged never
            // writes.
            activity.stampOpacity = seekBar.getProgress();
        }
    }
}
