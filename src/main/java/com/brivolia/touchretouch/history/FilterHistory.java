/*
 * Shared holder for the filter screen's state and its undo/redo history of FilterPair entries.
 * undo and redo move the top pair between the two stacks, show a toast, then tell the listener
 * which pair moved and whether each stack is now empty. The remaining public fields carry the
 * current filter selection, source texture, render target and cached bitmap between users of the
 * singleton.
 */
package com.brivolia.touchretouch.history;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;
import com.brivolia.touchretouch.data.TextureCache;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.retouch.model.FilterPair;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.List;
import java.util.Stack;

public class FilterHistory {

    public static  FilterHistory instance = new FilterHistory();

    /**
     * The private constructor creates neither stack, so a caller must assign both before undo or
     * redo runs.
     */
    public Stack<FilterPair> undoStack;

    public Stack<FilterPair> redoStack;

    public  OnFilterHistoryListener listener;

    public Filter currentFilter;

    public FilterGroup currentGroup;

    public int selectedFilterIndex;

    public int sourceTextureId;

    public TextureCache textureCache;
    public  FrameBuffer renderer;

    public List<FilterGroup> filterGroups;

    public List<Filter> filters;

    public Bitmap cachedBitmap;

    private FilterHistory() {
    }
    private String buildLabel(int actionRes, int sourceRes) {
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(sourceRes);
    }

    /**
     * An empty redo stack only shows a message. Otherwise the pair lands on the undo stack before
     * the listener runs, so onStackStateChanged reports the state after the move.
     */
    public void redo() {
        if (redoStack.empty() ) {
            ToastUtil.showMessage(R.string.No_more_redos,Toast.LENGTH_SHORT);
        } else {
            FilterPair filterPair = redoStack.pop();
            undoStack.push(filterPair);
            ToastUtil.showText(buildLabel(R.string.Redo,R.string.Filters),Toast.LENGTH_SHORT);
            // Without a listener the stacks still change, but the move goes unreported.
            if(listener!=null){
                listener.onRedone(filterPair);
                listener.onStackStateChanged(undoStack.empty(),redoStack.empty());
            }
        }
    }

    /**
     * Mirror of redo in the opposite direction.
     */
    public void undo() {
        if (undoStack.empty()) {
            ToastUtil.showMessage(R.string.No_more_undos,Toast.LENGTH_SHORT);
        } else {
            FilterPair filterPair = undoStack.pop();
            redoStack.push(filterPair);
            ToastUtil.showText(buildLabel(R.string.Undo,R.string.Filters),Toast.LENGTH_SHORT);
            if(listener!=null) {
                listener.onUndone(filterPair);
                listener.onStackStateChanged(undoStack.empty(), redoStack.empty());
            }
        }
    }


    public interface  OnFilterHistoryListener{
        void onUndone(FilterPair filterPair);

        void onRedone(FilterPair filterPair);

        /**
         * Flags are read after the move: undoing the only step passes true, false.
         */
        void onStackStateChanged(boolean isUndoStackEmpty, boolean isRedoStackEmpty);
    }


}
