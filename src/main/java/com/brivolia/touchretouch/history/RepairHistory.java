/*
 * Keeps the repair tool's undo/redo history as two lists of HistoryStep, newest at the end. undo
 * and redo move the last step across, show a toast named after its kind, then call stepListener to
 * apply it and stateListener to update button state. reset and clearRedoSteps hand the work of
 * swapping in fresh lists and deleting each old step's before/after paths and circles to
 * ThreadHelper.runBackground. reset also deletes the GL texture and recycles the working bitmap
 * directly, so it needs a current GL context.
 */
package com.brivolia.touchretouch.history;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Circle;
import app.image.ImageUtils;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RepairHistory {
    public static  RepairHistory instance = new RepairHistory();

    public   OnRepairStateListener stateListener;

    public  OnRepairStepListener stepListener;
    /**
     * volatile because the cleanup task replaces these references from another thread.
     */
    public volatile List<HistoryStep> undoSteps;

    public volatile List<HistoryStep> redoSteps;

    public Bitmap workingBitmap;

    public int glTextureId;

    private RepairHistory(){
        undoSteps = new ArrayList();
        redoSteps = new ArrayList();
    }

    // {1}: {2}
    private String buildLabel(int actionRes, int sourceRes) {
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(sourceRes);
    }

    /**
     * Returns the most recent step without removing it, or null when there is none.
     */
    public HistoryStep topUndoStep(){
        return undoSteps.size() == 0 ? null : undoSteps.get(undoSteps.size() - 1);
    }

    public void redo(){
        if(redoSteps.isEmpty()){
            ToastUtil.showMessage(R.string.No_more_redos,Toast.LENGTH_SHORT);
        }else {
            HistoryStep historyStep = redoSteps.remove(redoSteps.size() - 1);
            undoSteps.add(historyStep);
            // Kind 2 is announced as Cleanser and 1 as Repair; any other kind moves without a
            // toast.
            if(historyStep.kind == 2){
                ToastUtil.showText(buildLabel(R.string.Redo,R.string.Cleanser),Toast.LENGTH_SHORT);

            } else if(historyStep.kind == 1){
                ToastUtil.showText(buildLabel(R.string.Redo,R.string.Repair),Toast.LENGTH_SHORT);
            }

            if(stepListener!=null){
                stepListener.onRedo(historyStep);
            }
            if(stateListener!=null){
                // true once redo has nothing left; undo is reported as available because it just
                // gained a step.
                stateListener.onRedoEnabledChanged(redoSteps == null || redoSteps.isEmpty());
                stateListener.onUndoEnabledChanged(false);
            }

        }
    }
    /**
     * The texture id becomes -1 after deletion, marking it as gone for later callers.
     */
    public void reset() {
        ThreadHelper.runBackground(()-> {
            // The old list is captured before the swap, so steps added to the new list afterwards
            // are not touched by this cleanup.
            List<HistoryStep> oldList = undoSteps;
            undoSteps = new ArrayList();
            for (HistoryStep step : oldList) {
                ImageUtils.clearDirectory(step.beforeFile);
                ImageUtils.clearDirectory(step.afterFile);
                List<Circle> list = step.circles;
                if (list != null) {
                    list.clear();
                }
            }
            oldList.clear();
        });

        clearRedoSteps();
        GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
        glTextureId = -1;
        ImageUtils.recycleBitmap(workingBitmap);
    }

    /**
     * The swap happens inside the task given to ThreadHelper.runBackground, so whether the redo
     * list is empty right after this returns depends on when that helper runs the task.
     */
    public void clearRedoSteps() {
        ThreadHelper.runBackground(()-> {
            List<HistoryStep> oldList = redoSteps;
            redoSteps = new ArrayList();
            for (HistoryStep step : oldList) {
                ImageUtils.clearDirectory(step.beforeFile);
                ImageUtils.clearDirectory(step.afterFile);
                List<Circle> list = step.circles;
                if (list != null) {
                    list.clear();
                }
            }
            oldList.clear();
        });

    }

    /**
     * Mirror of redo: the undo flag is true once the list is empty, and redo is reported as
     * available since it just gained a step.
     */
    public void undo(){
        if(undoSteps.isEmpty()){
            ToastUtil.showMessage(R.string.No_more_undos,Toast.LENGTH_SHORT);
        }else {
            HistoryStep historyStep = undoSteps.remove(undoSteps.size() - 1);
            redoSteps.add(historyStep);
            if(historyStep.kind == 2){
                ToastUtil.showText(buildLabel(R.string.Undo,R.string.Cleanser),Toast.LENGTH_SHORT);

            } else if(historyStep.kind == 1){
                ToastUtil.showText(buildLabel(R.string.Undo,R.string.Repair),Toast.LENGTH_SHORT);
            }

            if(stepListener!=null){
                stepListener.onUndo(historyStep);
            }
            if(stateListener!=null){
                stateListener.onUndoEnabledChanged(undoSteps == null || undoSteps.isEmpty());
                stateListener.onRedoEnabledChanged(false);
            }
        }
    }


    public interface OnRepairStepListener{
        void onRedo(HistoryStep step);

        void onUndo(HistoryStep step);
    }

    /**
     * undo and redo pass true when the matching list is empty.
     */
    public interface OnRepairStateListener{
        void onUndoEnabledChanged(boolean isUndoDisabled);

        void onRedoEnabledChanged(boolean isRedoDisabled);
    }
}
