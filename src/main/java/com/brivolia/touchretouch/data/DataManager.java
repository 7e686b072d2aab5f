/*
 * Keeps the app's in-memory lists of gallery images and editing projects in one shared instance,
 * loading them lazily. loadFileKinds queries MediaStore for JPEG, PNG, WebP and BMP images and
 * groups them by parent folder into FileKind entries. Two id lists, one for projects and one for
 * saved projects, are read from preferences or, failing that, from JSON files in the config
 * directory. Each id's info file is then parsed into a Project. Methods that add or remove
 * projects edit both a Project list and its id list, and saveProjectIds and saveSavedIds write an
 * id list back to both preferences and the config file.
 */
package com.brivolia.touchretouch.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.bean.FileItem;
import com.brivolia.touchretouch.bean.FileKind;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.prilaren.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import app.util.FileUtil;

public class DataManager {

    /**
     * Each loadFileKinds call creates fresh lists here: queryMediaStore fills fileItems, and
     * groupFilesByFolder then reads it to build fileKinds.
     */
    private List<FileItem> fileItems;
    private List<FileKind> fileKinds;

    /**
     * projects and projectIds are kept in the same order, newest first, since createProject
     * inserts at index 0 of both; getProjects reloads both when either is null.
     */
    private List<Project> projects;
    private List<Long> projectIds;

    private List<Project> savedProjects;

    private List<Long> saveIds;

    private DataManager() {
    }

    /**
     * Buckets fileItems by parent path, keeping each folder's files in cursor order (newest
     * first). It then appends one FileKind per folder in HashMap iteration order, except that any
     * path containing "DCIM/Camera" goes to index 0. With two such folders, the one iterated last
     * ends up first.
     */
    private void groupFilesByFolder() {
        Map<String, List<FileItem>> folderToFileItems = new HashMap<>();
        for (FileItem fileItem : fileItems) {
            List<FileItem> tmpList = folderToFileItems.get(fileItem.getParentPath());
            if (tmpList == null) {
                tmpList = new ArrayList<>();
                folderToFileItems.put(fileItem.getParentPath(), tmpList);
            }
            tmpList.add(fileItem);
        }


        for (String parentFolderPath : folderToFileItems.keySet()) {
            FileKind fileKind = new FileKind(parentFolderPath, folderToFileItems.get(parentFolderPath));
            if (parentFolderPath.contains("DCIM/Camera")) {
                // put it to the first
                fileKinds.add(0, fileKind);
            } else {
                fileKinds.add(fileKind);
            }
        }

    }

    /**
     * Double-checked locking: the volatile field makes the fully built object visible to other
     * threads, and the lock lets only one thread create it.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    private static volatile DataManager instance;

    /**
     * Loads both project lists up front, so the home screen finds them in memory.
     */
    public void init() {
        getProjects();
        getSavedProjects();
    }

    /**
     * Returns true when the query ran, and returns false with a toast when the cursor is null,
     * permission is denied or anything else is thrown. Rows arrive newest first by DATE_ADDED, and
     * if the loop fails midway the rows read so far stay in fileItems.
     */
    private boolean queryMediaStore() {
        try {
            ContentResolver cr = MyApplication.appContext.getContentResolver();

            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED};
            // Four placeholders, one per MIME type in selectionArgs; the two arrays must stay the
            // same length.
            String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            String[] selectionArgs = new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"};
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor == null) {
                ToastUtil.show("Can't query MediaStore.", Toast.LENGTH_LONG);
                return false;
            }

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    FileItem fileItem = new FileItem(filePath, displayName, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                    if (fileItems != null) {
                        fileItems.add(fileItem);
                    }
                }
            }
            cursor.close();

            return true;

        } catch (SecurityException se) {
            Log.e("DataManager", "getPhotos: ", se);
            ToastUtil.show("No permission to read and write file! If the app does not work properly, please tap the \"Settings\" into Management to enable the access for normal use.", Toast.LENGTH_LONG);
        } catch (Throwable e) {
            Log.e("DataManager", "getPhotos: ", e);
            ToastUtil.show("Error:" + e.getMessage(), Toast.LENGTH_LONG);
        }
        return false;
    }

    /**
     * getProjects is called before the insert, so a list that is not yet loaded is loaded first
     * rather than replaced afterwards. The null check covers id JSON that parsed to null.
     */
    public Project createProject(String fileName) {
        Project project = new Project(fileName);

        getProjects().add(0, project);
        if (projectIds == null) {
            projectIds = new ArrayList<>();
        }
        projectIds.add(0, project.id);

        project.saveProjectInfo();
        return project;
    }

    /**
     * Removes the project from both the project list and the saved list and rewrites both id
     * lists, even when the project was in only one of them.
     */
    public void deleteProject(Project project) {
        getProjects().remove(project);
        if (projectIds != null) {
            projectIds.remove(project.id);
        }
        saveProjectIds();

        Project foundProject = findSavedProjectById(project.id);
        if (foundProject != null) {
            getSavedProjects().remove(foundProject);
        }

        if (saveIds != null)
            saveIds.remove(project.id);
        saveSavedIds();
    }

    /**
     * Synchronized, and rebuilds both lists on every call, so the result reflects MediaStore at
     * call time; it is empty if the query failed before reading any rows.
     */
    public synchronized List<FileKind> loadFileKinds() {
        this.fileItems = new ArrayList<>();
        this.fileKinds = new ArrayList<>();

        queryMediaStore();
        groupFilesByFolder();

        return this.fileKinds;
    }

    public Project findProjectById(long id) {
        List<Project> projects = getProjects();
        for (Project project : projects) {
            if (project != null && project.id == id) {
                return project;
            }
        }
        return null;
    }

    /**
     * Preferences are tried first, and projectIds.json only when no preference value exists. An id
     * whose info file cannot be read or parsed is dropped from projectIds in memory, and stays
     * dropped on disk only once saveProjectIds runs. The loop walks a copy so that this removal
     * does not disturb iteration. If the JSON yields null, projectIds stays null and the next call
     * loads again.
     */
    public synchronized List<Project> getProjects() {
        if (projectIds == null || projects == null) {
            projectIds = new ArrayList<>();
            try {
                String projectIdsStr = PrefsManager.getInstance().getDefault().getString2("projectIds", null);
                if (projectIdsStr == null) {
                    projectIdsStr = FileUtil.readString(StoragePaths.getInstance().getConfigDir() + "projectIds.json");
                }
                if (projectIdsStr != null) {
                    projectIds = JsonUtil.readTypedValue(projectIdsStr , new TypeReference<List<Long>>() {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            projects = new ArrayList<>();

            if (projectIds != null) {
                ArrayList<Long> projectIdCopy = new ArrayList<>(projectIds);
                for (Long id : projectIdCopy) {
                    if (id == null)
                        continue;
                    try {
                        String info = FileUtil.readString(Project.getInfoPath(id));
                        Project project = JsonUtil.readValue(info , Project.class);
                        project.updateTmpWidthHeight(project.width, project.height);
                        projects.add(project);
                    } catch (Exception e) {
                        e.printStackTrace();
                        projectIds.remove(id);
                    }
                }
            }
        }
        return projects;
    }

    public Project findSavedProjectById(long id) {
        List<Project> projects = getSavedProjects();
        for (Project project : projects) {
            if (project != null && project.id == id) {
                return project;
            }
        }
        return null;
    }

    /**
     * Same loading scheme as getProjects, using the saveIds key and saveIds.json. An id may appear
     * in both lists, and each list then parses its own Project object from the same info file.
     */
    public synchronized List<Project> getSavedProjects() {
        if (saveIds == null || savedProjects == null) {
            saveIds = new ArrayList<>();
            try {
                String saveIdsStr = PrefsManager.getInstance().getDefault().getString2("saveIds", null);
                if (saveIdsStr == null) {
                    saveIdsStr = FileUtil.readString(StoragePaths.getInstance().getConfigDir() + "saveIds.json");
                }
                if (saveIdsStr != null) {
                    saveIds = JsonUtil.readTypedValue(saveIdsStr, new TypeReference<List<Long>>() {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            savedProjects = new ArrayList<>();

            if (saveIds != null) {
                ArrayList<Long> saveIdCopy = new ArrayList<>(saveIds);
                for (Long id : saveIdCopy) {
                    if (id == null)
                        continue;
                    try {
                        String info = FileUtil.readString(Project.getInfoPath(id));
                        Project project = JsonUtil.readValue(info, Project.class);

                        project.updateTmpWidthHeight(project.width, project.height);

                        savedProjects.add(project);
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveIds.remove(id);
                    }
                }
            }
        }
        return savedProjects;
    }

    /**
     * Writes the same JSON to preferences and to projectIds.json, the fallback getProjects reads
     * when the preference is missing; a null list is not written.
     */
    public void saveProjectIds() {
        if (projectIds == null) {
            return;
        }

        try {
            String projectIdsStr = JsonUtil.writeValueAsString(projectIds);
            if (projectIdsStr != null) {
                PrefsManager.getInstance().getDefault().putString2("projectIds", projectIdsStr);
                FileUtil.writeString(projectIdsStr, StoragePaths.getInstance().getConfigDir() + "projectIds.json");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSavedIds() {
        if (saveIds == null) {
            return;
        }

        try {
            String saveIdsStr = JsonUtil.writeValueAsString(saveIds);
            if (saveIdsStr != null) {
                PrefsManager.getInstance().getDefault().putString2("saveIds", saveIdsStr);
                FileUtil.writeString(saveIdsStr, StoragePaths.getInstance().getConfigDir() + "saveIds.json");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the project at the front of the saved list, and if its id is already listed, the old
     * entry is removed first so the project moves to the front. If the id is listed but no saved
     * Project matches it, nothing is added.
     */
    public void addSavedProject(Project project) {
        if (saveIds != null && saveIds.contains(project.id)) {
            Project foundProject = findSavedProjectById(project.id);
            if (foundProject != null) {
                getSavedProjects().remove(foundProject);
                if (saveIds != null) {
                    saveIds.remove(foundProject.id);
                }
                getSavedProjects().add(0, project);
                if (saveIds == null) {
                    saveIds = new ArrayList<>();
                }
                saveIds.add(0, project.id);
                saveSavedIds();
            }
        } else {
            getSavedProjects().add(0, project);
            if (saveIds == null) {
                saveIds = new ArrayList<>();
            }
            saveIds.add(0, project.id);

            saveSavedIds();
        }

        // Trims the saved list to ten entries, handling the id at index 10, the oldest, on each
        // pass. If that id is also an open project, removal is left to Project.deleteProject.
        // Otherwise it is dropped from the saved list and saveIds, and the list is written out.
        while (saveIds.size() > 10) {
            long id = saveIds.get(10);
            Project projectTmp = findProjectById(id);
            if (projectTmp != null) {
                projectTmp.deleteProject();
            } else {
                Project saveProject = findSavedProjectById(id);
                if (saveProject != null) {
                    getSavedProjects().remove(saveProject);
                }
                saveIds.remove(id);
                saveSavedIds();
            }
        }
    }
}
