package com.brivolia.touchretouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;

import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.data.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Shared test fixtures: mounted storage, a project made from a generated photo, looper idling, GL surfaces. */
public final class Fixtures {
    private Fixtures() {
    }

    /** Mounts external storage and creates the app's folders, as the splash does once storage is granted. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.getInstance().initDirs();
    }

    /** A w x h photo: left half red, right half blue, a white square in the middle. */
    public static Bitmap photo(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, w / 2f, h, p);
        p.setColor(Color.BLUE);
        c.drawRect(w / 2f, 0, w, h, p);
        p.setColor(Color.WHITE);
        c.drawRect(w * 3 / 8f, h * 3 / 8f, w * 5 / 8f, h * 5 / 8f, p);
        return b;
    }

    public static Project newProject(int w, int h) throws IOException {
        return newProject(photo(w, h));
    }

    /** Writes a photo to external storage and lets the app make a project of it, as the album does. */
    public static Project newProject(Bitmap photo) throws IOException {
        mountStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo" + System.nanoTime() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return DataManager.getInstance().createProject(file.getPath());
    }

    public static Intent projectIntent(Class<? extends Activity> screen, Project project, int type) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("projectId", project.id).putExtra("type", type);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper's due tasks, letting the clock pass ms (background threads get real time too). */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 50)));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a TextureView its surface, as the window system would once it is laid out. */
    public static void giveSurface(TextureView view, int w, int h) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, w, h);
    }
}
