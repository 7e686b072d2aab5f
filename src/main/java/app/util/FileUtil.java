package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.image.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers. context is the application context, set at start before anything reads it.
 */
public final class FileUtil {

    public static Context context;

    private FileUtil() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * Creates the parent directories of path and returns its File.
     */
    public static File ensureFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    public static File prepareFile(String path) {
        return ensureFile(path);
    }

    public static File prepareFile(File file) {
        return ensureFile(file.getAbsolutePath());
    }

    public static File preparePath(String path) {
        return ensureFile(path);
    }

    /**
     * Creates the parent directories and the empty file, if it is not there yet. Null on failure.
     */
    public static File createFile(String path) {
        File file = ensureFile(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies one file, creating the destination's directories. False when it fails.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(ensureFile(dstPath));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean copy(String srcPath, String dstPath) {
        return copyFile(srcPath, dstPath);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The lower-case text after the last dot of the file name, or "" when there is none.
     * Example: "/a/b.JPG" gives "jpg".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * Throws when the file is missing or cannot be read.
     */
    public static String readString(String path) throws IOException {
        return readStream(new FileInputStream(path));
    }

    /**
     * Writes content as UTF-8, replacing the file and creating its directories.
     */
    public static void writeString(String content, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(ensureFile(path));
        try {
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } finally {
            close(out);
        }
    }

    public static void write(String content, String path) throws IOException {
        writeString(content, path);
    }

    /**
     * Saves with the format chosen by the extension, as ImageUtils.saveBitmap does.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        ImageUtils.saveBitmap(bitmap, path);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
