/*
 * Handles the stamp screen's size/hardness seek bar. In editMode 0 it sets the clone brush size
 * through applyCloneSize. In editMode 1 it sets stamp hardness when settings is selected, and
 * otherwise the erase brush size. Only mode 1 logs analytics and shows the offset preview while
 * dragging. On release, progress is stored in stampHardness, eraseSize or, outside mode 1,
 * stampSize.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

class StampSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final StampActivity activity;

    StampSeekBarListener(StampActivity activity){
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.editMode == 0) {
            // applyCloneSize converts progress on the UI thread; only its result is passed to the
            // renderer on the render thread.
            float size = activity.applyCloneSize(progress);
            activity.surfaceView.runOnRenderThread( () -> activity.brushRenderer.setSize(size));
        } else

            if (activity.editMode==1){

            if (activity.ivSetting.isSelected()) {
                activity.stampHardness = progress;
                // Hardness maps progress linearly to 0..1, and the same value goes to the
                // magnifier preview and the stamp renderer.
                final float f = progress / 100.0f;
                activity.offsetBigView.setHardness(f);
                activity.surfaceView.runOnRenderThread( ()-> {
                    activity.stampRenderer.setHardness(f);
                    activity.surfaceView.render(activity.surfaceTexture);

                });
            } else {
                //修改画笔大小
                Log.d("StampActivity", "onProgressChanged: ");
                activity.eraseSize = progress;
                // The erase size is a fraction of image width, from 0.01 at progress 0 up to 0.135
                // at 100; for example, progress 40 gives 0.06, a 60 px preview on a 1000 px wide
                // image.
                final float eraseSize = progress / 800.0f + 0.01f;
                activity.offsetBigView.setSize((int) (activity.imageBounds.width * eraseSize));
                activity.updateOffsetViews(activity.tabContent.getWidth()/2.0f, activity.tabContent.getHeight()/2.0f);
                // The renderer takes the size relative to the surface view width; for example,
                // image width 1000, fraction 0.06 and surface width 1200 give 60 / 1200 = 0.05.
                final float v = activity.imageBounds.width * eraseSize / (float)activity.surfaceView.getWidth();


                // Unlike the hardness branch, this task sets the size but queues no render.
                activity.surfaceView.runOnRenderThread( ()->{

                    activity.stampRenderer.setBrushSize(  v);
                });
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(activity.editMode==1){
            if (activity.ivSetting.isSelected()) {
                Analytics.logEvent("主编辑页面_印章_橡皮擦_设置_硬度");
            } else {
                Analytics.logEvent("主编辑页面_尺寸");
            }
            Log.e("StampActivity", "onStartTrackingTouch: ");

            activity.offsetSmallView.setVisibility(View.VISIBLE);
            activity.offsetBigView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(activity.editMode==1){
            activity.offsetSmallView.setVisibility(View.INVISIBLE);
            activity.offsetBigView.setVisibility(View.INVISIBLE);
            if (activity.ivSetting.isSelected()) {
                activity.stampHardness = seekBar.getProgress();
            } else {
                // The final progress is stored in the field onProgressChanged chose for the same
                // settings state.
                activity.eraseSize = seekBar.getProgress();
            }
            Log.e("StampActivity", "onStopTrackingTouch: ");
        }else {
            activity.stampSize = seekBar.getProgress();
        }

    }
}
