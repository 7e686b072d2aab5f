/*
 * Holds process-wide editing state in static fields that any class can read and change;
 * applyProject copies the current image size into a project.
 */
package com.brivolia.touchretouch;

import com.brivolia.touchretouch.bean.Project;

public class AppState {
    public static int brushSize = 0;
    public static Project currentProject = null;
    public static int defaultBrushSize = 35;
    public static int defaultStrength = 70;
    public static boolean hasChanged = false;
    public static int imageHeight = 0;
    public static int imageWidth = 0;
    public static boolean isDirty = false;
    public static boolean isLocked = false;
    public static boolean isPaused = false;
    public static boolean isShowingTips = true;
    public static boolean isVip = false;
    public static String lastFilePath = null;
    public static int lastHeight = 0;
    public static int lastWidth = 0;
    public static int maxBrushSize = 100;
    public static int mode = 0;
    public static int offsetProgress = 0;
    /**
     * Only needsRefresh and pendingIndex are volatile, so only their writes are guaranteed visible
     * across threads.
     */
    public static volatile boolean needsRefresh = false;
    /**
     * -1 is the value applyProject resets to.
     */
    public static volatile int pendingIndex = -1;
    public static float translationY = 0.0f;
    public static float scaleX = 0.0f;
    public static float translationX = 0.0f;
    public static int undoLimit = 2;

    // Gives the project the current image size and resets the pending state.
    public static void applyProject(Project project) {
        // The image size reaches the project twice, through updateTmpWidthHeight and by direct
        // assignment, and is also kept in lastWidth and lastHeight; a 1080x1920 image sets all
        // three pairs to 1080 and 1920.
        project.updateTmpWidthHeight(imageWidth, imageHeight);
        int width = project.width = imageWidth;
        int height = project.height = imageHeight;
        lastWidth = width;
        lastHeight = height;
        pendingIndex = -1;
        needsRefresh = false;
    }
}
