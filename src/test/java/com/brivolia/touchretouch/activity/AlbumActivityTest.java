/*
 * Robolectric tests of the album picker under LocalCdnApplication, against a fake image store.
 * mediaStore registers a content provider for the MediaStore authority that answers every query
 * with the same prepared rows. image writes real JPEGs under external storage so the rows point at
 * files that exist. album starts the screen and polls until its background load shows either
 * folders or the empty view. One test checks folder grouping, narrowing to one folder, and that a
 * pick makes a project and opens the editor; the other checks the empty state.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The album picker over the device's images. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
public class AlbumActivityTest {

    /** The device's image store answers with these files, newest first (path, date added). */
    public static void mediaStore(Object... pathsAndDates) {
        // The arguments alternate File and date value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last pair, and a non-File at an even index throws
        // ClassCastException.
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED});
        for (int i = 0; i < pathsAndDates.length; i += 2) {
            File file = (File) pathsAndDates[i];
            // The size is read from the file on disk, so images must be written before this call;
            // File.length gives 0 for a missing file.
            rows.addRow(new Object[]{file.getPath(), file.getName(), file.length(), pathsAndDates[i + 1]});
        }
        // The provider ignores uri, projection, selection and sort order and returns the same
        // cursor object every time, so rows come back in the order given. Insert, update and
        // delete change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    public static File image(String folder, int w, int h) throws IOException {
        // System.nanoTime in the name keeps files apart across calls, and folder sets the parent
        // folder the album groups by.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/img" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            Fixtures.photo(w, h).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }

    /** The album, once its background load has reached the screen. */
    static AlbumActivity album() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Polls at most 50 times with 100 ms of idling each, about 5 s in all. It stops early once
        // the folder adapter has items or tvEmpty is visible, and otherwise returns the screen as
        // it is, leaving the asserts to fail.
        for (int i = 0; i < 50 && album.fileKindAdapter.getItemCount() == 0 && album.tvEmpty.getVisibility() != View.VISIBLE; i++) {
            Fixtures.idle(100);
        }
        return album;
    }

    static View cell(RecyclerView list, int position) {
        // Measuring and laying out the list at 360x600 makes the RecyclerView bind view holders.
        // Without a layout pass, findViewHolderForAdapterPosition returns null, as it does for
        // positions that do not fit in 600 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void imagesGroupedByFolderWithAllFirstAndAPickOpensTheEditor() throws Exception {
        Fixtures.mountStorage();
        // Three images in two folders: two in DCIM/Camera and one in Pictures/Trip.
        File older = image("DCIM/Camera", 80, 60);
        File trip = image("Pictures/Trip", 100, 50);
        File newest = image("DCIM/Camera", 90, 60);
        mediaStore(trip, "300", newest, "500", older, "100");
        AlbumActivity album = album();

        // Three folder entries (All plus the two folders) and three images in the list shown at
        // first.
        assertEquals(3, album.fileKindAdapter.getItemCount());
        assertEquals(3, album.fileItemAdapter.getItemCount());
        assertEquals(View.GONE, album.tvEmpty.getVisibility());
        Fixtures.idle(0);
        // Clicking the title opens the folder list.
        album.findViewById(R.id.titleView).performClick();
        Fixtures.idle(0);
        assertEquals(View.VISIBLE, album.fileKindView.getVisibility());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) cell(album.rvFileKind, i).findViewById(R.id.tvName)).getText() + " "
                    + ((TextView) cell(album.rvFileKind, i).findViewById(R.id.tvCount)).getText();
        }
        // All comes first with every image. DCIM/Camera is labelled with the camera_roll string
        // and counts 2, and Trip keeps its folder name.
        assertEquals(album.getString(R.string.All) + " 3", names[0]);
        assertEquals(album.getString(R.string.camera_roll) + " 2", names[1]);
        assertEquals("Trip 1", names[2]);

        // Picking Trip closes the folder list and narrows the images to its one file.
        cell(album.rvFileKind, 2).performClick();
        Fixtures.idle(0);
        assertEquals(View.GONE, album.fileKindView.getVisibility());
        assertEquals(1, album.fileItemAdapter.getItemCount());

        // Picking that image creates a project and starts EditActivity. A width of 100 shows the
        // 100x50 Trip photo was used, and its source file must exist.
        cell(album.rvFileItem, 0).performClick();
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        Project project = DataManager.getInstance().findProjectById(editor.getLongExtra("projectId", -1));
        assertEquals(100, project.width);
        assertTrue(new File(project.getSourceImagePath()).isFile());
    }

    @Test
    public void noImagesShowsTheEmptyView() {
        Fixtures.mountStorage();
        // With no rows the load ends with tvEmpty visible, which also stops the polling in album
        // early.
        mediaStore();
        AlbumActivity album = album();
        assertEquals(View.VISIBLE, album.tvEmpty.getVisibility());
        assertEquals(0, album.fileItemAdapter.getItemCount());
    }
}
