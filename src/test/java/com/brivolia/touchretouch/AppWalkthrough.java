/*
 * Walks the app under Robolectric with native graphics: from the launcher activity through home,
 * the entry screens, a saved project in the editor and each editor tool, saving a PNG of every
 * screen with Screens.save and printing each intent it starts. Robolectric starts no activity by
 * itself, so each step reads the intent a screen asked for from its shadow, builds that activity,
 * and hands results back through toolDone. The main looper moves only when idled, and glDone
 * drains the GL thread's queue, so every tap or swipe is followed by one of them.
 */
package com.brivolia.touchretouch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * "Start the app": the launcher activity from the manifest, then each screen it opens, a PNG of each. Not a *Test.
 * The app's CDN is the local file server (stubs/cdn), which LocalCdnApplication starts and names in the CDN settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LocalCdnApplication.class)
public class AppWalkthrough {

    /**
     * Runs the walk through JUnitCore outside a test task, prints each failure's trace, and exits
     * with 0 on success and 1 otherwise so a script can check the status.
     */
    public static void main(String[] args) {
        // Tells Robolectric not to use its preinstrumented Android jars; this has to be set before
        // the runner below starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(AppWalkthrough.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "walkthrough OK" : "walkthrough FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void walk() throws Exception {
        // Storage is reported as mounted and both storage permissions are granted before launch,
        // so the splash screen can go on to create its folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The launcher intent is read from the manifest, the same way a device's home screen would
        // get it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        shot(splash, "1-splash");
        // The permission answer comes 32 ms later; the folders and config are made in the background meanwhile.
        Intent main = null;
        // Polls for up to 50 × 100 ms of main-looper time for the splash to start its next screen.
        // If it never does, main stays null and start fails below.
        for (int i = 0; i < 50 && (main = shadowOf(splash).getNextStartedActivity()) == null; i++) {
            Fixtures.idle(100);
        }
        // Home is started only once this config folder exists, or after a further 5 s of looper
        // time.
        java.io.File config = new java.io.File(Environment.getExternalStorageDirectory(), "retouch/.works/config");
        for (int i = 0; i < 50 && !config.isDirectory(); i++) {
            Fixtures.idle(100);
        }
        Activity home = start(main);
        shot(home, "2-home");
        walkEntry(home);
        walkEditor(home);
        walkTools1(home);
        walkTools2(home);
    }

    /** Home's screens: album, settings, result, guides, festival page (PNGs 3-*). */
    static void walkEntry(Activity home) throws Exception {
        // Two photos in the device's image store, and a Christmas on the CDN that covers today.
        com.brivolia.touchretouch.activity.AlbumActivityTest.mediaStore(
                com.brivolia.touchretouch.activity.AlbumActivityTest.image("DCIM/Camera", 640, 480), "200",
                com.brivolia.touchretouch.activity.AlbumActivityTest.image("Pictures/Trip", 480, 640), "100");
        // This has to be in place before the result screen opens, because the walk below waits for
        // that screen's gift box to become visible and then taps it.
        com.brivolia.touchretouch.activity.ChristmasPurchaseActivityTest.christmasUntil(3);

        Activity settings = entryOpen(home, R.id.ivSetting);
        shot(settings, "3-settings");

        // The album fills its grid after it opens, so the loop waits up to 5 s of looper time for
        // items before tapping the first photo.
        Activity album = entryOpen(home, R.id.btnAlbum);
        androidx.recyclerview.widget.RecyclerView grid = album.findViewById(R.id.rvFileItem);
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() == 0; i++) {
            Fixtures.idle(100);
        }
        shot(album, "3-album");
        Activity editor = entryOpen(album, grid.findViewHolderForAdapterPosition(0).itemView);
        Fixtures.idle(500);
        shot(editor, "3-editor");

        // Guide and result are both opened from the editor screen, each by its own button, so the
        // editor is the screen whose started intents are read both times.
        Activity guide = entryOpen(editor, R.id.ivTutorial);
        Fixtures.idle(1000);
        shot(guide, "3-guide");

        Activity result = entryOpen(editor, R.id.ivSave);
        android.view.View giftBox = result.findViewById(R.id.ivGiftBox);
        for (int i = 0; i < 50 && giftBox.getVisibility() != android.view.View.VISIBLE; i++) {
            Fixtures.idle(100);
        }
        shot(result, "3-result");
        // Tapping the gift box opens the festival page, and its restore link opens one more
        // screen.
        Activity festival = entryOpen(result, giftBox);
        Fixtures.idle(500);
        shot(festival, "3-festival");
        shot(entryOpen(festival, R.id.tvRestore), "3-restore-help");

        // Back out of them all (which ends their animation loops), and the CDN's festival list as it was.
        for (int i = entryScreens.size() - 1; i >= 0; i--) {
            // Controllers are destroyed newest first, so each screen goes down before the screen
            // that opened it.
            entryScreens.get(i).pause().stop().destroy();
        }
        // The copy in stubs/cdn overwrites the festival list the local server serves, and the
        // FestivalManager instance is cleared, so later steps start from the original list.
        java.nio.file.Files.copy(new java.io.File("stubs/cdn/gzy/config/festivals.json").toPath(),
                LocalCdnApplication.file("config/festivals.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        LocalCdnApplication.clearInstance(com.brivolia.touchretouch.festival.FestivalManager.class);
    }

    private static Activity entryOpen(Activity from, int id) throws Exception {
        return entryOpen(from, from.findViewById(id));
    }

    /**
     * Controllers of the screens that entryOpen starts, kept in start order; walkEntry destroys
     * them at its end.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> entryScreens = new java.util.ArrayList<>();

    /** Taps the view and starts the screen the tap asked for. */
    private static Activity entryOpen(Activity from, android.view.View view) throws Exception {
        // After the click, polls up to 5 s of looper time for the intent the screen asked to
        // start. If none comes, next is null and the print below throws.
        view.performClick();
        Intent next = null;
        for (int i = 0; i < 50 && (next = shadowOf(from).getNextStartedActivity()) == null; i++) {
            Fixtures.idle(100);
        }
        System.out.println("start " + next.getComponent().getShortClassName() + " <- " + next);
        // setup() takes the new screen through create, start and resume and makes it visible; its
        // controller is kept for the teardown.
        entryScreens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
        return entryScreens.get(entryScreens.size() - 1).get();
    }

    /** A project opened in the editor: removal, quick repair, cleanser, restore, line screens (PNGs 4-*). */
    static void walkEditor(Activity home) throws Exception {
        // A photo saved earlier is on home's recent list; opening it opens the editor.
        com.brivolia.touchretouch.bean.Project project = Fixtures.newProject(600, 450);
        // The project is saved with a 600 × 450 photo before MainActivity is built, so the recent
        // list it loads includes the project.
        project.saveProject(Fixtures.photo(600, 450));
        Activity recent = editorScreen(new Intent(home, com.brivolia.touchretouch.activity.MainActivity.class));
        androidx.recyclerview.widget.RecyclerView projects = recent.findViewById(R.id.rvProjects);
        // The row is the project's place in the saved list. Scrolling there and idling lets the
        // list lay out that view holder before it is looked up.
        int row = com.brivolia.touchretouch.data.DataManager.getInstance().getSavedProjects().indexOf(project);
        projects.scrollToPosition(row);
        Fixtures.idle(100);
        projects.findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity editor = editorScreen(shadowOf(recent).getNextStartedActivity());
        Fixtures.idle(1000);
        android.view.View surface = editor.findViewById(R.id.surfaceView);
        // The editor's surface gets the view's own laid-out size, unlike the tools, which get 360
        // × 270 in startTool.
        Fixtures.giveSurface((com.brivolia.touchretouch.opengl.VideoTextureView) surface, surface.getWidth(), surface.getHeight());
        glDone(editor);
        shot(editor, "4-editor");

        // Object removal: brush over the white square, Go (its first time shows a tip), Alter,
        // undo and redo in the panel, confirm, then undo and redo on the editor.
        com.brivolia.touchretouch.retouch.model.history.HistoryManager removal = com.brivolia.touchretouch.retouch.model.history.HistoryManager.instance;
        // Removal runs step by step: the brush stroke, then Go. Each Go is checked through the
        // type of HistoryManager's top record before the walk moves on.
        tap(editor, R.id.btnRemoval);
        swipe(editor, R.id.touchPointView, 0.4f, 0.6f);
        shot(editor, "4-removal-brush");
        tap(editor, R.id.btnGo);
        editorWait(() -> removal.peekEdit() instanceof com.brivolia.touchretouch.retouch.model.history.ImageHistory);
        glDone(editor);
        shot(editor, "4-removal-go-tip");
        // The tip that the first Go opened is dismissed, and the second Go is then expected to
        // leave an AlterRecord on top.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tap(editor, R.id.btnGo);
        editorWait(() -> removal.peekEdit() instanceof com.brivolia.touchretouch.retouch.model.history.AlterRecord);
        glDone(editor);
        shot(editor, "4-removal-alter");
        tap(editor, R.id.ivUndo);
        tap(editor, R.id.ivRedo);
        tap(editor, R.id.btnRemovalLast);
        glDone(editor);
        editorUndoRedo(editor, "removal");
        shot(editor, "4-removal-applied");

        // Quick repair of a spot, the cleanser on it, and the result committed.
        tap(editor, R.id.quickRepairBtn);
        swipe(editor, R.id.touchPointView, 0.45f, 0.55f);
        // One swipe is expected to leave exactly one undo step in RepairHistory.
        editorWait(() -> com.brivolia.touchretouch.history.RepairHistory.instance.undoSteps.size() == 1);
        glDone(editor);
        shot(editor, "4-quick-repair");
        tap(editor, R.id.btnCleanser);
        swipe(editor, R.id.cleanserTouchView, 0.5f, 0.5f);
        shot(editor, "4-cleanser");
        tap(editor, R.id.ivUndo);
        tap(editor, R.id.ivRedo);
        tap(editor, R.id.btnQuickLast);
        glDone(editor);
        editorUndoRedo(editor, "quick repair");

        // The restore brush across the middle.
        tap(editor, R.id.restoreBtn);
        swipe(editor, R.id.touchPointView, 0.3f, 0.7f);
        shot(editor, "4-restore");
        editorUndoRedo(editor, "restore");

        // Tools -> line removal, and back.
        tap(editor, R.id.toolsBtn);
        tap(editor, R.id.lineBtn);
        Activity lineRemoval = startTool(editor);
        shot(lineRemoval, "4-line-removal");
        // Back ends the line removal screen, and toolDone then hands its result to the editor.
        lineRemoval.onBackPressed();
        toolDone(editor, lineRemoval);

        // The line test screen (nothing in the app opens it) picks its photo in the album.
        com.brivolia.touchretouch.activity.AlbumActivityTest.mediaStore(
                com.brivolia.touchretouch.activity.AlbumActivityTest.image("DCIM/Lines", 480, 360), "300");
        // LineActivity is built directly. Its second button starts the album for a result, which
        // is handled like any tool.
        Activity line = editorScreen(new Intent(editor, com.brivolia.touchretouch.activity.LineActivity.class));
        ((android.view.ViewGroup) line.findViewById(R.id.lineButtons)).getChildAt(1).performClick();
        Activity lineAlbum = startTool(line);
        androidx.recyclerview.widget.RecyclerView photos = lineAlbum.findViewById(R.id.rvFileItem);
        // If the album has no photo yet, the pick and its wait are skipped and the screen is shot
        // as it is.
        if (photos.getAdapter().getItemCount() > 0) {
            photos.findViewHolderForAdapterPosition(0).itemView.performClick();
            toolDone(line, lineAlbum);
            editorWait(() -> ((android.widget.ImageView) line.findViewById(R.id.imageView)).getDrawable() != null);
        }
        shot(line, "4-line");

        // Save: the project's image is written and the result screen opens.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // Screens started above, already opened.
        }
        // The loop above drains the started activities, so the next one seen is the screen that
        // saving opens.
        tap(editor, R.id.ivSave);
        // peekNextStartedActivity leaves the intent queued; the print below takes it after
        // decoding the saved image file.
        editorWait(() -> shadowOf(editor).peekNextStartedActivity() != null);
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(project.getImagePath());
        System.out.println("  saved " + saved.getWidth() + "x" + saved.getHeight() + ", then "
                + shadowOf(editor).getNextStartedActivity().getComponent().getShortClassName());
        // Every screen that editorScreen started is destroyed, newest first.
        for (int i = editorScreens.size() - 1; i >= 0; i--) {
            editorScreens.get(i).pause().stop().destroy();
        }
    }

    /**
     * Controllers of the screens that editorScreen starts; walkEditor destroys them at its end.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> editorScreens = new java.util.ArrayList<>();

    private static Activity editorScreen(Intent intent) throws Exception {
        System.out.println("start " + intent.getComponent().getShortClassName() + " <- " + intent);
        editorScreens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        return editorScreens.get(editorScreens.size() - 1).get();
    }

    /**
     * Polls up to 100 × 50 ms of looper time and then checks once more. Unlike the other waits in
     * this class, it fails the walk with an AssertionError when the step never finishes.
     */
    private static void editorWait(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Fixtures.idle(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("editor step did not finish");
        }
    }

    /** Undo and redo on the editor's own history, printing the toasts and the top record. */
    private static void editorUndoRedo(Activity editor, String step) throws Exception {
        tap(editor, R.id.ivUndo);
        glDone(editor);
        // String.valueOf prints null when no toast has been shown yet, instead of throwing.
        String undo = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tap(editor, R.id.ivRedo);
        glDone(editor);
        System.out.println("  " + step + ": \"" + undo + "\", \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "\", top record type " + com.brivolia.touchretouch.history.EditHistory.instance.undoStack.peek().type);
    }

    /** Editor -> crop, filters, adjust (PNGs 5-*). */
    static void walkTools1(Activity home) throws Exception {
        // A fresh 600 × 450 project opens the editor directly. Because it is started with start,
        // this editor is not kept for teardown, and the same holds in walkTools2.
        Activity editor = start(Fixtures.projectIntent(com.brivolia.touchretouch.activity.EditActivity.class, Fixtures.newProject(600, 450), 0));
        Fixtures.idle(500);
        Fixtures.giveSurface(editor.findViewById(R.id.surfaceView), 360, 270);
        tap(editor, R.id.toolsBtn);
        shot(editor, "5-editor-tools");

        // The crop screen's result reaches the editor only through toolDone, because nothing here
        // delivers it on its own.
        tap(editor, R.id.cropBtn);
        Activity crop = startTool(editor);
        tap(crop, R.id.ivRotate2);
        tap(crop, R.id.ivScale43);
        shot(crop, "5-crop");
        tap(crop, R.id.btnBack);
        toolDone(editor, crop);
        shot(editor, "5-editor-cropped");

        tap(editor, R.id.effectsBtn);
        tap(editor, R.id.filtersBtn);
        Activity filters = startTool(editor);
        androidx.recyclerview.widget.RecyclerView list = filters.findViewById(R.id.rvList);
        // Position 1 of the filter list is tapped and then ivLast, with GL work awaited after
        // each.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        glDone(filters);
        shot(filters, "5-filters");
        tap(filters, R.id.ivLast);
        glDone(filters);
        toolDone(editor, filters);

        tap(editor, R.id.adjustBtn);
        Activity adjust = startTool(editor);
        tap(adjust, R.id.lightTool);
        // Drags across the brightness bar's middle row, from half of its width to 80 % of it.
        swipe(adjust, R.id.sbBrightness, 0.5f, 0.8f);
        shot(adjust, "5-adjust-light");
        tap(adjust, R.id.ivSure);
        tap(adjust, R.id.ivBack);
        glDone(adjust);
        toolDone(editor, adjust);
        shot(editor, "5-editor-after-tools1");
    }

    /** Editor -> blur, stamp, drawing, mosaic, patch (PNGs 6-*). */
    static void walkTools2(Activity home) throws Exception {
        Activity editor = start(Fixtures.projectIntent(com.brivolia.touchretouch.activity.EditActivity.class, Fixtures.newProject(600, 450), 0));
        Fixtures.idle(500);
        Fixtures.giveSurface(editor.findViewById(R.id.surfaceView), 360, 270);
        tap(editor, R.id.effectsBtn);
        shot(editor, "6-editor-effects");

        // The eraser is started from the drawing screen, so its result goes back to drawing first,
        // and drawing's result then goes to the editor.
        tap(editor, R.id.drawingBtn);
        Activity drawing = startTool(editor);
        swipe(drawing, R.id.touchPointView, 0.2f, 0.8f);
        shot(drawing, "6-drawing");
        tap(drawing, R.id.ivToErase);
        Activity eraser = startTool(drawing);
        swipe(eraser, R.id.touchPointView, 0.3f, 0.5f);
        shot(eraser, "6-drawing-eraser");
        tap(eraser, R.id.ivBack);
        glDone(eraser);
        toolDone(drawing, eraser);
        tap(drawing, R.id.btnBack);
        toolDone(editor, drawing);

        tap(editor, R.id.toolsBtn);
        tap(editor, R.id.mosaicBtn);
        Activity mosaic = startTool(editor);
        swipe(mosaic, R.id.touchPointView, 0.2f, 0.8f);
        shot(mosaic, "6-mosaic");
        tap(mosaic, R.id.btnBack);
        toolDone(editor, mosaic);

        tap(editor, R.id.patchBtn);
        Activity patch = startTool(editor);
        tap(patch, R.id.btnApply);
        shot(patch, "6-patch");
        tap(patch, R.id.ivBack);
        toolDone(editor, patch);

        tap(editor, R.id.effectsBtn);
        tap(editor, R.id.blurBtn);
        Activity blur = startTool(editor);
        // Shape mode is chosen before the shot; later btnLast is tapped twice, each time followed
        // by GL work, before the blur screen's result is handed back.
        tap(blur, R.id.btnBlur);
        tap(blur, R.id.btnShape);
        glDone(blur);
        shot(blur, "6-blur");
        tap(blur, R.id.btnToErase);
        glDone(blur);
        swipe(blur, R.id.touchEraserView, 0.3f, 0.7f);
        shot(blur, "6-blur-eraser");
        tap(blur, R.id.btnLast);
        glDone(blur);
        tap(blur, R.id.btnLast);
        glDone(blur);
        toolDone(editor, blur);

        shot(editor, "6-editor-after-tools");

        // Last: on the no-op GL the stamp screen reads back a blank image, which it hands the editor.
        tap(editor, R.id.stampBtn);
        // Two strokes at different places on the stamp view come before the switch to its eraser.
        Activity stamp = startTool(editor);
        swipe(stamp, R.id.touchStampView, 0.3f, 0.3f);
        swipe(stamp, R.id.touchStampView, 0.5f, 0.7f);
        shot(stamp, "6-stamp");
        tap(stamp, R.id.ivToErase);
        glDone(stamp);
        swipe(stamp, R.id.touchEraserView, 0.5f, 0.6f);
        shot(stamp, "6-stamp-eraser");
        // ivBack is tapped twice, with GL work awaited each time, before the result goes back.
        tap(stamp, R.id.ivBack);
        glDone(stamp);
        tap(stamp, R.id.ivBack);
        glDone(stamp);
        toolDone(editor, stamp);
    }

    /** Starts the screen the activity asked for, handing it its GL surfaces and window focus as a device would. */
    private static Activity startTool(Activity from) throws Exception {
        // Takes the latest intent that was started for a result; if the screen started none, this
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        System.out.println("start " + intent.getComponent().getShortClassName() + " <- " + intent);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity tool = controller.get();
        // A VideoTextureView, if the screen has one, is given a 360 × 270 surface through Fixtures
        // before anything is drawn.
        android.view.View surface = tool.findViewById(R.id.surfaceView);
        if (surface instanceof com.brivolia.touchretouch.opengl.VideoTextureView) {
            Fixtures.giveSurface((com.brivolia.touchretouch.opengl.VideoTextureView) surface, 360, 270);
        }
        android.view.View magnifier = tool.findViewById(R.id.magnifierView);
        // When the screen implements SurfaceHolder.Callback and has a MagnifierView,
        // surfaceCreated is called by hand with that view's holder, as the system would call it
        // once the surface exists.
        if (magnifier instanceof com.brivolia.touchretouch.view.MagnifierView && tool instanceof android.view.SurfaceHolder.Callback) {
            ((android.view.SurfaceHolder.Callback) tool).surfaceCreated(((com.brivolia.touchretouch.view.MagnifierView) magnifier).getSurfaceHolder());
        }
        Fixtures.idle(300);
        // Focus is given after 300 ms of looper time, and 1.5 s more then lets any work that waits
        // for focus run.
        controller.windowFocusChanged(true);
        Fixtures.idle(1500);
        return tool;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void toolDone(Activity from, Activity tool) throws Exception {
        // The half-second idle lets the tool finish before its result code and data are read.
        Fixtures.idle(500);
        System.out.println("  " + tool.getClass().getSimpleName() + " returned " + shadowOf(tool).getResultCode() + " " + shadowOf(tool).getResultIntent());
        // receiveResult matches the tool's starting intent to the recorded start for a result, so
        // the caller's onActivityResult gets the right request code.
        shadowOf(from).receiveResult(tool.getIntent(), shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        glDone(from);
    }

    /**
     * Only the main looper is advanced here; callers add glDone when the click queues GL work.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Fixtures.idle(50);
    }

    /** A finger across the view's middle, from fromX to toX of its width, each touch's GL work done before the next. */
    private static void swipe(Activity a, int id, float fromX, float toX) throws Exception {
        android.view.View v = a.findViewById(id);
        long t = android.os.SystemClock.uptimeMillis();
        // Seven events 10 ms apart: DOWN, five MOVEs, then UP. x steps in fifths: with width 360
        // and 0.4 to 0.6 it goes 144, 158.4, 172.8, 187.2, 201.6, 216. UP stays at 216 because i
        // is capped at 5.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 6 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float x = v.getWidth() * (fromX + (toX - fromX) * Math.min(i, 5) / 5f);
            // All events share down time t, so they form one gesture, and glDone after each lets
            // the GL thread keep pace.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, x, v.getHeight() / 2f, 0));
            glDone(a);
        }
    }

    /** Lets the screen's GL thread run what was queued on it (if it has one), then the main looper. */
    private static void glDone(Activity a) throws Exception {
        android.view.View surface = a.findViewById(R.id.surfaceView);
        if (surface instanceof com.brivolia.touchretouch.opengl.VideoTextureView) {
            // The countdown is queued on the GL thread behind the work already there, so once it
            // runs, that work has run. The five-second await's result is not checked, so a stalled
            // thread only delays the walk.
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            ((com.brivolia.touchretouch.opengl.VideoTextureView) surface).queueEvent(done::countDown);
            done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        Fixtures.idle(100);
    }

    /**
     * Builds and sets up the activity the intent names without keeping its controller, so screens
     * started this way are not destroyed by the walk.
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + cls.getSimpleName() + " <- " + intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main-looper tasks due within ms while moving the looper's clock forward by that
     * much.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void shot(Activity a, String name) throws Exception {
        // idle() first runs every task already due, so the picture shows the screen's latest
        // state; the printed value is whatever Screens.save returns.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  screen " + Screens.save(a, name));
    }
}
