/*
 * Checks that projects and the saved list outlive a restart. newProcess drops the DataManager and
 * PrefsManager instances, so the next getInstance rebuilds both from what earlier calls wrote to
 * storage and preferences. Running it before and after each test keeps in-memory lists from
 * passing between tests. Fixtures.newProject writes the project's image files, and saveProject
 * puts the project on the saved list.
 */
package com.brivolia.touchretouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Projects and the saved list, as kept on storage across starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataManagerTest {

    /** A new process: no project lists in memory, preferences read from this app's files. */
    @Before
    @After
    public void newProcess() {
        LocalCdnApplication.clearInstance(DataManager.class, PrefsManager.class);
    }

    @Test
    public void aProjectIsStoredFoundAfterARestartAndDeleted() throws Exception {
        Project project = Fixtures.newProject(64, 48);
        assertTrue(new File(project.getSourceImagePath()).isFile());
        assertTrue(new File(project.getImagePath()).isFile());
        // The restart sits between creation and lookup, so the width, height and image compared
        // next come from storage.
        newProcess();
        Project stored = DataManager.getInstance().findProjectById(project.id);
        assertEquals(64, stored.width);
        assertEquals(48, stored.height);
        assertEquals(project.image, stored.image);

        // Deleting removes both the lookup entry and the project's root directory, and the entry
        // is still gone after another restart.
        stored.deleteProject();
        assertNull(DataManager.getInstance().findProjectById(project.id));
        assertFalse(new File(project.getRootPath()).exists());
        newProcess();
        assertNull(DataManager.getInstance().findProjectById(project.id));
    }

    @Test
    public void theSavedListKeepsTheTenNewestAndDeletesOlderProjects() throws Exception {
        List<Project> made = new ArrayList<>();
        // Eleven saves, one over the limit of ten. The list is newest first, so index 0 is
        // made.get(10), and made.get(0) drops out and is deleted, both its lookup entry and its
        // root directory.
        for (int i = 0; i < 11; i++) {
            Project project = Fixtures.newProject(8, 8);
            project.saveProject(Fixtures.photo(8, 8));
            made.add(project);
        }
        Project oldest = made.get(0);
        assertEquals(made.get(10).id, DataManager.getInstance().getSavedProjects().get(0).id);
        assertEquals(10, DataManager.getInstance().getSavedProjects().size());
        assertNull(DataManager.getInstance().findProjectById(oldest.id));
        assertFalse(new File(oldest.getRootPath()).exists());
        newProcess();
        assertEquals(10, DataManager.getInstance().getSavedProjects().size());
        assertNull(DataManager.getInstance().findSavedProjectById(oldest.id));
    }
}
