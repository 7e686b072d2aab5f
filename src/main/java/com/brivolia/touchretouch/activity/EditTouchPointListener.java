/*
 * Handles single-finger touches on the edit screen and sends each down, move and up event to the
 * tool that EditActivity.mode selects. Mode 3 traces a restore stroke on the GL renderer, mode 1
 * feeds the removal panel, and mode 2 with quickRepairTab 0 draws into the color mask. Each point
 * is first converted by toImagePoint, and each branch then scales it by its own width and height.
 * onDown decides through ignoreTouch whether the rest of the gesture is acted on. onUp hides the
 * overlays, blocks touches for 100ms and, for quick repair, starts the background removal job.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.view.TouchPointView;

class EditTouchPointListener implements TouchPointView.OneTouchListener {

    /**
     * Set on down when mode is 0, 6 or 7. Moves then do nothing, and the next up only shows a
     * toast and resets the flags.
     */
    private boolean ignoreTouch;

    final EditActivity activity;

    EditTouchPointListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDown(PointF p) {
        // The branches below scale imgP by a frame width and height: imgP (0.5, 0.25) on an
        // 800x600 frame gives (400, 150).
        PointF imgP = EditActivity.toImagePoint(activity, p);

        activity.isZoomed = true;
        // Mode 0 ignores the touch; onUp then shows the selectFunction message unless a pinch took
        // place in between.
        if (activity.mode == 0) {
            ignoreTouch = true;
            return;
        }

        if (activity.mode == 6 || activity.mode == 7) {
            ignoreTouch = true;
            return;
        }
        ignoreTouch = false;
        activity.ivReset.setVisibility(View.INVISIBLE);
        activity.redoContainer.setVisibility(View.INVISIBLE);
        // Any touch that is acted on marks the project as unsaved.
        activity.project.saved = false;
        Analytics.logEvent("主编辑页面_放大镜");

        // 显示放大镜
        activity.magnifierView.setVisibility(View.VISIBLE);

        // 记录初始点
        activity.startPoint = p;
        activity.endPoint = p;

        if (activity.mode == 3) {
            // rebindFlag stays true until onMove clears it, so onPinchStart can tell a press that
            // never moved from a short drag.
            activity.rebindFlag = true;
        }

        boolean showExpand = true;
        // Here the expand offset is hidden only in lasso mode while the panel is editing. On move,
        // lasso mode alone hides it.
        if (activity.removalPanel != null && activity.removalPanel.isEditing() && activity.removalPanel.isLassoMode()) {
            showExpand = false;
        }
        activity.updateOffsetViews(p.x, p.y, showExpand);

        // 按当前模式处理按下的触点
        if (activity.mode == 3) {
            activity.offsetBigView.setVisibility(View.VISIBLE);
            activity.offsetSmallView.setVisibility(View.VISIBLE);
            // true marks the first point of the restore stroke; onMove passes false for later
            // points.
            activity.traceRestore(imgP, true);
            activity.surfaceView.queueEvent(() -> {
                activity.renderEnabled = false;
                activity.filterRenderer.setCurrPoint(imgP);
                activity.surfaceView.updateTexture(activity.surfaceTexture);
                activity.renderEnabled = true;
            });
        } else if (activity.mode == 1) {
            // The removal panel works in frameRect pixels, while the color mask below uses the
            // viewFrame size.
            PointF point = new PointF(imgP.x * activity.frameRect.wInt(), imgP.y * activity.frameRect.hInt());
            activity.removalPanel.onTouchDown(point);
        } else if (activity.mode == 2 && activity.quickRepairTab == 0) {
            PointF point2 = new PointF(activity.viewFrame.width * imgP.x, activity.viewFrame.height * imgP.y);
            activity.colorMaskView.startStroke(point2);
        }

        // 更新光标位置
        if (activity.mode == 3) {
            // Mode 3 flips y against the surface height to match GL's bottom-left origin: with
            // height 1000 and a scaled y of 300, the cursor y is 700.
            CursorRect.instance.setPosition(activity.viewFrame.width * imgP.x, activity.surfaceView.getHeight() - (activity.viewFrame.height * imgP.y));
        } else {
            CursorRect.instance.setPosition(activity.viewFrame.width * imgP.x, activity.viewFrame.height * imgP.y);
        }

        // 触点靠近角落时切换放大镜位置
        if (EditActivity.isNearCorner(activity, p)) {
            EditActivity.toggleMagnifierSide(activity);
        }
        // The render is queued after the cursor and stroke updates, so the new frame shows them.
        activity.surfaceView.queueEvent(() -> {
            activity.surfaceView.requestRender();
        });
    }

    @Override
    public void onMove(PointF p) {
        PointF imgP = EditActivity.toImagePoint(activity, p);

        if (ignoreTouch) {
            return;
        }
        // 记录结束点
        activity.endPoint = p;

        if (activity.mode == 3) {
            // Any movement clears rebindFlag, which allows the under-10dp rollback in
            // onPinchStart.
            activity.rebindFlag = false;
        }

        boolean showExpand2 = true;
        if (activity.removalPanel != null && activity.removalPanel.isLassoMode()) {
            showExpand2 = false;
        }
        activity.updateOffsetViews(p.x, p.y, showExpand2);

        if (activity.mode == 3) {
            activity.traceRestore(imgP, false);
            activity.surfaceView.queueEvent(() -> {
                activity.renderEnabled = false;
                activity.filterRenderer.setCurrPoint(imgP);
                activity.surfaceView.updateTexture(activity.surfaceTexture);
                activity.renderEnabled = true;
            });
        } else if (activity.mode == 1) {
            PointF point = new PointF(imgP.x * activity.frameRect.wInt(), imgP.y * activity.frameRect.hInt());
            activity.removalPanel.onTouchMove(point);
        } else if (activity.mode == 2 && activity.quickRepairTab == 0) {
            PointF point2 = new PointF(activity.viewFrame.width * imgP.x, activity.viewFrame.height * imgP.y);
            activity.colorMaskView.moveStroke(point2);
        }

        if (activity.mode == 3) {
            CursorRect.instance.setPosition(activity.viewFrame.width * imgP.x, activity.surfaceView.getHeight() - (activity.viewFrame.height * imgP.y));
        } else {
            CursorRect.instance.setPosition(activity.viewFrame.width * imgP.x, activity.viewFrame.height * imgP.y);
        }

        if (EditActivity.isNearCorner(activity, p)) {
            EditActivity.toggleMagnifierSide(activity);
        }
        activity.surfaceView.queueEvent(() -> {
            activity.surfaceView.requestRender();
        });
    }

    @Override
    public void onUp(PointF p) {
        activity.isZoomed = false;

        // An ignored gesture ends here. The toast appears only when no pinch took place, and both
        // flags are reset for the next touch.
        if (ignoreTouch) {
            ignoreTouch = false;
            if (!activity.twoTouchActive) {
                ToastUtil.showMessage(activity.getString(R.string.selectFunction));
            }
            activity.twoTouchActive = false;
            return;
        }

        // 隐藏放大镜
        if (activity.twoTouchActive && activity.mode == 1) {
            activity.removalPanel.restoreButtonVisibility();
        }
        activity.twoTouchActive = false;
        activity.magnifierView.setVisibility(View.INVISIBLE);
        activity.redoContainer.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);

        // p is null when onPinchEnd forwards the end of a pinch, so the removal panel gets no
        // touch-up in that case.
        if (p != null) {
            if (activity.mode == 1) {
                PointF imgP = EditActivity.toImagePoint(activity, p);
                PointF point = new PointF(imgP.x * activity.frameRect.wInt(), imgP.y * activity.frameRect.hInt());
                activity.removalPanel.onTouchUp(point);
                if (activity.removalPanel.isLassoMode()) {
                    // After each lasso stroke the big offset view is set to twice offsetStep.
                    activity.offsetBigView.setSize(activity.offsetStep * 2);
                }
            }
        }

        // 短暂禁用触摸，100ms 后恢复
        activity.touchPointView.setEnabled(false);
        activity.touchPointView.postDelayed(() -> {
            if (activity.touchPointView != null) {
                activity.touchPointView.setEnabled(true);
            }
        }, 100L);

        // A nonzero AppState.scaleX keeps the zoom and shows the reset button; zero resets the
        // zoom instead.
        if (AppState.scaleX != 0.0f) {
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetZoom();
        }

        if (activity.mode == 3) {
            activity.offsetBigView.setVisibility(View.INVISIBLE);
            activity.offsetSmallView.setVisibility(View.INVISIBLE);
            activity.rebindFlag = false;
            // The finished stroke is stored in restoreFiles and applyFlag is set before the GL
            // thread clears the current point.
            activity.restoreFiles = activity.restoreStroke();
            activity.applyFlag = true;
            activity.surfaceView.queueEvent(() -> {
                activity.renderEnabled = false;
                activity.filterRenderer.resetCurrPoint();
                activity.surfaceView.updateTexture(activity.surfaceTexture);
                activity.renderEnabled = true;
            });
        }
        // 执行快速修复
        else if (activity.mode == 2 && activity.quickRepairTab == 0) {
            activity.colorMaskView.currentStroke = null;
            activity.btnGo.setVisibility(View.INVISIBLE);
            // The EditRecord is created before the background job starts. The mask bitmap is
            // captured on the UI thread, and both are handed to the job.
            activity.editSession = new EditRecord(3, activity.currentLayer);
            final EditRecord session = activity.editSession;
            final Bitmap mask = EditActivity.captureMaskBitmap(activity);
            // The job gets the mask and the record captured in locals, so a later touch that
            // replaces editSession does not change the data used by this run.
            ThreadHelper.runBackground(() -> EditActivity.runQuickRemoval(activity, mask, session));
        }
    }
}
