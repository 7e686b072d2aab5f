package com.brivolia.touchretouch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.opengl.VideoTextureView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The editor holding a fresh project, and the crop, filter and adjust screens opened from its buttons. */
final class EditorTools {
    private EditorTools() {
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static EditActivity editor(int w, int h) throws Exception {
        return editor(Fixtures.photo(w, h));
    }

    static EditActivity editor(Bitmap photo) throws Exception {
        EditActivity editor = start(EditActivity.class,
                Fixtures.projectIntent(EditActivity.class, Fixtures.newProject(photo), 0));
        Fixtures.idle(300);
        return editor;
    }

    /** Clicks the editor's button and starts the screen it asked for (with its request code). */
    static <T extends Activity> T open(EditActivity editor, int button, Class<T> screen) {
        editor.findViewById(button).performClick();
        T tool = start(screen, shadowOf(editor).getNextStartedActivityForResult().intent);
        Fixtures.idle(300);
        return tool;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Ends the screens a test opened, as the system does once they finish (their shared histories are cleared). */
    static void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        Fixtures.idle(50);
    }

    /** Hands the finished screen's result to the editor and waits for the record it pushes. */
    static void returnTo(EditActivity editor, Activity tool) throws InterruptedException {
        shadowOf(editor).receiveResult(tool.getIntent(), shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        Fixtures.idle(100);
        flushGl(editor.surfaceView);
    }

    /** Waits until the GL thread has run everything queued on it so far. */
    static void flushGl(VideoTextureView view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("GL thread stuck");
        }
        Fixtures.idle(50);
    }

    /** Draws the screen once, as the first frame on a device would (views that learn their layout in onDraw). */
    static void drawFrame(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A horizontal finger drag across the view's middle. */
    static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }
}
