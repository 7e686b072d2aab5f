/*
 * Static helpers for an image-editing app: decoding, scaling, cropping, rotating, flipping and
 * overlaying bitmaps, uploading them to OpenGL ES textures, saving them to files, plus small
 * maths, permission, navigation, nested-scroll, drawable and HTTP helpers. The class holds no
 * state of its own, so calls can come in any order. Bitmap ownership is the main rule that links
 * the helpers: most transforming methods recycle their input once they have made a distinct
 * result, so the caller must keep only the returned bitmap. The decode path reads bounds first,
 * then the EXIF rotation, picks a sample size, decodes, rotates and finally scales. GL helpers
 * must run on a thread with a current GLES 2.0 context.
 */
package app.image;

import androidx.core.view.NestedScrollingParent2;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.text.TextBuilder;
import app.cdn.CdnManager;
import app.util.FileUtil;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ImageUtils {
    /**
     * Returns its argument unchanged, so it can wrap an expression inline; a null throws an NPE
     * carrying str.
     */
    public static <T> T requireNonNull(T t, String str) {
        if (t != null) {
            return t;
        }
        throw new NullPointerException(str);
    }

    /**
     * Creates, sources and compiles a shader of the given GL type and reads GL_COMPILE_STATUS
     * back. On failure the info log is written to the debug log and 0 is returned, so callers must
     * treat 0 as a failed compile.
     */
    public static int loadShader(String strSource, int type) {
        int[] compileStatus = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, strSource);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            StringBuilder message = TextBuilder.newBuilder("Compilation\n");
            message.append(GLES20.glGetShaderInfoLog(shader));
            Log.d("Load Shader Failed", message.toString());
            shader = 0;
        }
        return shader;
    }

    /**
     * Pure arithmetic, end - (start - rangeDuration) / totalDuration; for example (2, 6, 10, 4)
     * gives 10 - 4/4 = 9. A totalDuration of 0 yields an infinity or NaN rather than an exception.
     */
    public static float inverseMap(float rangeDuration, float start, float end, float totalDuration) {
        return end - ((start - rangeDuration) / totalDuration);
    }

    /**
     * Builds "<external storage>/retouch/<type>/" and creates both levels if they are missing. The
     * mkdir results are ignored, so the path is returned even when creation fails; it always ends
     * in a slash, so callers can append a file name directly.
     */
    public static String getRetouchDir(String type) {
        StringBuilder builder = new StringBuilder();
        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/retouch/";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        String dirPath = builder.append(rootPath).append(type).append("/").toString();
        File rootFile2 = new File(dirPath);
        if (!rootFile2.exists()) {
            rootFile2.mkdirs();
        }
        return dirPath;
    }

    /**
     * Reads the active network from the application-wide context; no active network counts as
     * disconnected.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) MyApplication.appContext.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns 0 when granted, -1 when the runtime permission check fails or no package can be
     * found for the uid, and -2 when the permission is granted but its app-op is not allowed.
     * Permissions without an app-op stop at the plain check and return 0.
     */
    public static int checkAppPermission(Context context, String permission) {
        int opResult;
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }
        String op = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permissionToOp exists only from API 23; below that op stays null and the method
            // returns 0 just after.
            op = AppOpsManager.permissionToOp(permission);
        }
        if (op == null) {
            return 0;
        }
        if (packageName == null) {
            // Without a package name the first package sharing this uid is used as the app-op
            // owner.
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // noteProxyOpNoThrow both checks and records the op, and it reports a denial as a mode
            // instead of throwing.
            opResult = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
        } else {
            opResult = AppOpsManager.MODE_IGNORED;
        }
        return opResult != AppOpsManager.MODE_ALLOWED ? -2 : 0;
    }

    /**
     * Maps a numeric token type to a display name. Code 19 and any value outside 1 to 23 fall to
     * "Unknown".
     */
    public static String tokenTypeName(int ttype) {
        switch (ttype) {
            case 1:
                return "error";
            case 2:
                return "int";
            case 3:
                return "float";
            case 4:
                return "string";
            case 5:
                return "iso8601";
            case 6:
                return "true";
            case 7:
                return "false";
            case 8:
                return "null";
            case 9:
                return "new";
            case 10:
                return "(";
            case 11:
                return ")";
            case 12:
                return "{";
            case 13:
                return "}";
            case 14:
                return "[";
            case 15:
                return "]";
            case 16:
                return ",";
            case 17:
                return ":";
            case 18:
                return "ident";
            case 20:
                return "EOF";
            case 21:
                return "Set";
            case 22:
                return "TreeSet";
            case 23:
                return "undefined";
            default:
                return "Unknown";
        }
    }

    /**
     * Computes start - (end - rangeDuration) * totalDuration; for example (2, 3, 1, 4) gives 3 -
     * (-1 * 4) = 7.
     */
    public static float unmapValue(float rangeDuration, float start, float end, float totalDuration) {
        return start - ((end - rangeDuration) * totalDuration);
    }

    /**
     * Zero passes; only negatives throw, and the exception carries no message.
     */
    public static int checkNonNegative(int value) {
        if (value >= 0) {
            return value;
        }
        throw new IllegalArgumentException();
    }

    /**
     * atan2 returns an angle in (-180, 180]; negatives are shifted by 360 so the result lies in
     * [0, 360). For example (0, -1) gives -90, returned as 270.
     */
    public static double angleDegrees(PointF point) {
        double angle = (Math.atan2((double) point.y, (double) point.x) * 180.0d) / 3.141592653589793d;
        if (angle >= 0.0d) {
            return angle;
        }
        return angle + 360.0d;
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Same as uploadTexture; updateTexture is uploadTextureInto.
     */
    public static int createTexture(Bitmap bitmap, int texture, boolean recycle) {
        // With texture -1 a new texture is allocated and configured. Otherwise texSubImage2D
        // writes into the existing storage, which must already be at least as large as the bitmap.
        return uploadTexture(bitmap, texture, recycle);
    }

    public static int updateTexture(Bitmap bitmap, int texture, boolean recycle) {
        // Unlike the sub-image path, texImage2D here redefines the texture's storage, so the
        // bitmap may differ in size from what the texture held before.
        return uploadTextureInto(bitmap, texture, recycle);
    }

    /**
     * Asks GL for one texture name and asks again, at most ten more times, while the name equals
     * -1, the value the upload helpers treat as "no texture yet". If every attempt yields -1, -1
     * is returned.
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int count = 0;
        while (textures[0] == -1 && count < 10) {
            count++;
            GLES20.glGenTextures(1, textures, 0);
        }
        return textures[0];
    }

    public static float interpolate(float rangeDuration, float start, float end, float totalDuration) {
        // Hands the four values to TextBuilder.mulAdd in a different order: end, start,
        // totalDuration, rangeDuration.
        return TextBuilder.mulAdd(end, start, totalDuration, rangeDuration);
    }

    public static String formatTimestamp() {
        // Produces 17 digits (year through milliseconds) with no separators; Locale.US keeps ASCII
        // digits whatever the device locale is.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Euclidean distance in float arithmetic; getDistancePrecise squares the differences in double
     * instead.
     */
    public static float distanceBetween(float srcX, float srcY, float dstX, float dstY) {
        float x = dstX - srcX;
        float y = dstY - srcY;
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    public static float interpolatePercent(int percentage, float startValue, float endValue) {
        // Linear interpolation by a whole-number percentage: 25 between 0 and 200 gives 25 * 200 /
        // 100 + 0 = 50. Values outside 0 to 100 extrapolate past either end.
        return (((float) percentage) * (endValue - startValue)) / 100.0f + startValue;
    }

    public static float getDistancePrecise(PointF p1, PointF p2) {
        double dx = (double) (p1.x - p2.x);
        double dy = (double) (p1.y - p2.y);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float getDistance(PointF p1, PointF p2) {
        float x = p1.x;
        float x1 = p2.x;
        float y = p1.y;
        float y1 = p2.y;
        return (float) Math.sqrt(TextBuilder.mulAdd(y, y1, y - y1, (x - x1) * (x - x1)));
    }

    // Centers a rectangle of the given aspect ratio inside width x height
    public static DisplayRect fitRect(float width, float height, float aspect) {
        // A container wider than the target aspect gets full height and side bars. For example
        // width 1000, height 500 and aspect 1 gives a ratio of 2, so fitWidth is 500 and the
        // values passed are 250, 0, 500, 500.
        if (width / height > aspect) {
            float fitWidth = aspect * height;
            return new DisplayRect(width / 2.0f - fitWidth / 2.0f, 0.0f, fitWidth, height);
        }
        // Otherwise the rect keeps the full width and is centred vertically; with width 500,
        // height 1000 and aspect 1, fitHeight is 500 and the top offset is 250.
        float fitHeight = 1.0f * width / aspect;
        return new DisplayRect(0.0f, height / 2.0f - fitHeight / 2.0f, width, fitHeight);
    }

    // Reads the image bounds, with width and height swapped for rotated EXIF orientations
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode the decoder fills outWidth and outHeight without allocating pixels;
        // the recycle covers any bitmap that comes back anyway.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (readExifRotation(path) % 180 != 0) {
            int tmp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = tmp;
        }
        return options;
    }

    // Reads a kB entry of /proc/meminfo and returns it in MB, or -1 on failure
    public static long readMemInfo(Context context, String key) {
        // Scans line by line for the first line containing key, so a key that is a substring of an
        // earlier entry's name matches that entry instead.
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(reader, 4096);
            String line;
            do {
                line = bufferedReader.readLine();
            } while (line != null && !line.contains(key));
            bufferedReader.close();
            if (line == null) {
                return -1L;
            }
            // The second whitespace-separated token is the kB value; "MemTotal:   3882048 kB"
            // becomes 3882048 / 1024 = 3791. Any read failure, including an Error, falls through
            // to -1.
            return Long.valueOf(line.split("\\s+")[1]) / 1024L;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Error e) {
        }
        return -1L;
    }

    /**
     * Prefers the platform's own parent intent and falls back to resolving the parent name from
     * the manifest. If this activity cannot be found in the package an IllegalArgumentException is
     * thrown; a declared parent that cannot be resolved is logged and null is returned.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        Intent parentIntent = activity.getParentActivityIntent();
        if (parentIntent != null) {
            return parentIntent;
        }
        String parentName;
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(activity, parentName);
        try {
            // A parent that has no parent of its own is started with makeMainActivity; any other
            // parent gets a plain component intent.
            return getParentActivityName(activity, target) == null
                    ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Same resolution as getParentActivityIntent but for any component, without the platform
     * shortcut; lookup failures are thrown to the caller.
     */
    public static Intent getParentIntentFor(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(context, componentName);
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(componentName.getPackageName(), parentName);
        return getParentActivityName(context, target) == null
                ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
    }

    public static String getParentActivityName(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        // The parentActivityName attribute wins. Only when it is null are the meta-data and its
        // PARENT_ACTIVITY key consulted.
        ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 128);
        String parentActivityName = activityInfo.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        Bundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String parentName = metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentName == null) {
            return null;
        }
        // A value starting with '.' is relative and is prefixed with the caller's package name;
        // any other value is used as a full class name.
        return parentName.charAt(0) == '.' ? context.getPackageName() + parentName : parentName;
    }

    /**
     * Copies original into a new ARGB_8888 bitmap of the same size and draws the overlay at its
     * bottom-right corner. Neither input is recycled, so the caller still owns both.
     */
    public static Bitmap overlayBottomRight(Bitmap original, Bitmap padding) {
        Log.d("createBitmap", "create a new bitmap");
        int paddingLeft = original.getWidth();
        int paddingTop = original.getHeight();
        int ow = padding.getWidth();
        int oh = padding.getHeight();
        Bitmap newb = Bitmap.createBitmap(paddingLeft, paddingTop, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(original, 0.0f, 0.0f, (Paint) null);
        float margin = (float) DisplayUtil.dpToPx(10.0f);
        float fillMargin = 0.0f;
        // The 10 dp margin is kept only when the original exceeds the overlay plus two margins on
        // both axes; otherwise the overlay sits flush in the corner. For example, with a 30 px
        // margin, a 500x400 original and a 100x50 overlay, the overlay lands in (370, 320)-(470,
        // 370).
        if (((float) original.getWidth()) > (2.0f * margin) + ((float) padding.getWidth()) && ((float) original.getHeight()) > (2.0f * margin) + ((float) padding.getHeight())) {
            fillMargin = margin;
        }
        cv.drawBitmap(padding, new Rect(0, 0, padding.getWidth(), padding.getHeight()), new RectF(((float) paddingLeft) - ((float) ow) - fillMargin, ((float) paddingTop) - ((float) oh) - fillMargin, ((float) paddingLeft) - fillMargin, ((float) paddingTop) - fillMargin), (Paint) null);
        cv.save();
        cv.restore();
        return newb;
    }

    /**
     * Like overlayBottomRight, but the gaps to the right and bottom edges are fractions of the
     * original's size. For example, with a 1000x800 original, a 200x100 overlay, shrinkRatio 0.05
     * and padTopRatio 0.1, the overlay is drawn into (750, 620)-(950, 720).
     */
    public static Bitmap overlayAt(Bitmap original, Bitmap padding, float shrinkRatio, float padTopRatio) {
        Log.d("createBitmap", "create a new bitmap");
        int paddingLeft = original.getWidth();
        int paddingTop = original.getHeight();
        int ow = padding.getWidth();
        int oh = padding.getHeight();
        Bitmap newb = Bitmap.createBitmap(paddingLeft, paddingTop, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(original, 0.0f, 0.0f, (Paint) null);
        cv.drawBitmap(padding, new Rect(0, 0, padding.getWidth(), padding.getHeight()), new RectF(((float) paddingLeft) - ((float) ow) - (((float) original.getWidth()) * shrinkRatio), ((float) paddingTop) - ((float) oh) - (((float) original.getHeight()) * padTopRatio), ((float) paddingLeft) - (((float) original.getWidth()) * shrinkRatio), ((float) paddingTop) - (((float) original.getHeight()) * padTopRatio)), (Paint) null);
        cv.save();
        cv.restore();
        return newb;
    }

    /**
     * Fraction of pixels whose alpha is 0, from 0 to 1; a null image counts as fully transparent,
     * 1.0.
     */
    public static float transparentRatio(Bitmap image, boolean recycleFlag) {
        if (image == null) {
            return 1.0f;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int transparentCount = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // The shift is arithmetic, so any alpha of 128 or more gives a negative number.
                // The result is zero exactly when alpha is zero.
                if ((image.getPixel(i, j) >> 24) == 0) {
                    transparentCount++;
                }
            }
        }
        // recycleFlag lets the caller hand the bitmap over for disposal after the scan; the counts
        // are taken before it is recycled.
        if (recycleFlag && !image.isRecycled()) {
            image.recycle();
        }
        return ((float) transparentCount) / ((float) (w * h));
    }

    /**
     * Counts pixels with any non-zero alpha, reading each pixel with getPixel; a null image gives
     * 0.
     */
    public static int countOpaquePixels(Bitmap image, boolean recycleFlag) {
        if (image == null) {
            return 0;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int banCount = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                if (image.getPixel(i, j) >> 24 != 0) {
                    banCount++;
                }
            }
        }
        if (recycleFlag && !image.isRecycled()) {
            image.recycle();
        }
        return banCount;
    }

    /**
     * Counterpart of countOpaquePixels; the two counts of one bitmap add up to width * height.
     */
    public static int countTransparentPixels(Bitmap image, boolean recycleFlag) {
        if (image == null) {
            return 0;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int transparentCount = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                if (image.getPixel(i, j) >> 24 == 0) {
                    transparentCount++;
                }
            }
        }
        if (recycleFlag && !image.isRecycled()) {
            image.recycle();
        }
        return transparentCount;
    }

    /**
     * A null or recycled bitmap leaves the texture untouched and returns the id passed in, which
     * may be -1.
     */
    public static int uploadTextureInto(Bitmap bitmap, int texture, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return texture;
        }
        // With no texture yet, this delegates to uploadTexture so the new texture gets its filter
        // and wrap parameters.
        if (texture == -1) {
            return uploadTexture(bitmap, -1, recycle);
        }
        int[] textures = new int[1];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        textures[0] = texture;
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    public static void recycleBitmap(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
    }

    /**
     * Returns a rotated copy and recycles the source. Multiples of 360, including negative ones
     * and 0, return the source itself.
     */
    public static Bitmap rotateBitmap(Bitmap originBitmap, int rotate) {
        if (originBitmap == null || rotate % 360 == 0) {
            return originBitmap;
        }
        Bitmap rotated = null;
        Matrix m = new Matrix();
        m.postRotate((float) rotate);
        try {
            rotated = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // If the rotation runs out of memory, the unrotated source is returned and not recycled,
        // so the result is always a usable bitmap.
        Bitmap result = rotated == null ? originBitmap : rotated;
        if (originBitmap != result) {
            originBitmap.recycle();
        }
        return result;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Every other orientation, including the
     * mirrored ones, and any read failure give 0.
     */
    public static int readExifRotation(String path) {
        int rotate = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            Log.d("BitmapUtil", TextBuilder.newBuilder("readPictureDegree: ").append(e.getMessage()).toString());
        }
        return rotate;
    }

    public static String escapeString(String str) {
        return CdnManager.getInstance().buildUrl(true, str);
    }

    /**
     * Fit-inside scaling: the whole image stays visible within newWidth x newHeight.
     */
    public static Bitmap scaleBitmap(Bitmap image, int newWidth, int newHeight) {
        return scaleBitmapTo(image, newWidth, newHeight, false);
    }

    /**
     * Scales by a single factor so the aspect ratio is kept. Without fillDst the image fits inside
     * the target; with fillDst it covers the target and the centre is cropped out. For example
     * 1000x500 into 200x200 gives a 200x100 fit, or a 400x200 scale cropped at (100, 0) to
     * 200x200.
     */
    public static Bitmap scaleBitmapTo(Bitmap image, int newWidth, int newHeight, boolean fillDst) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        try {
            int w = image.getWidth();
            int h = image.getHeight();
            float widthScale = ((float) w) / ((float) newWidth);
            float heightScale = ((float) h) / ((float) newHeight);
            float matrixScale;
            // The scales are source/target ratios. Fitting divides by the larger one so neither
            // side overshoots; filling divides by the smaller one so neither side falls short.
            if (fillDst ? !(widthScale > heightScale) : widthScale > heightScale) {
                matrixScale = 1.0f / widthScale;
            } else {
                matrixScale = 1.0f / heightScale;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(matrixScale, matrixScale);
            Bitmap result = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
            // The source is recycled once a distinct final copy exists, so callers must not use it
            // afterwards. On any failure the source is returned instead.
            if (!fillDst) {
                if (image != result) {
                    image.recycle();
                }
                return result;
            }
            int w2 = result.getWidth();
            int h2 = result.getHeight();
            // The crop offsets centre the window. Clamping them at 0 and the size at the scaled
            // size keeps createBitmap in bounds when the scaled image is smaller on one axis.
            int dX = (w2 - newWidth) / 2;
            int dY = (h2 - newHeight) / 2;
            Bitmap cropResult;
            try {
                cropResult = Bitmap.createBitmap(result, Math.max(0, dX), Math.max(0, dY), Math.min(w2, newWidth), Math.min(h2, newHeight));
            } catch (RuntimeException | OutOfMemoryError e) {
                // On a failed crop the intermediate is freed before the error is rethrown, and the
                // outer handlers then return the untouched source.
                if (result != image) {
                    result.recycle();
                }
                throw e;
            }
            if (result != cropResult) {
                result.recycle();
            }
            if (image != result) {
                image.recycle();
            }
            return cropResult;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Out of memory: a GC is requested, the user is told through a short toast, and the
            // source is returned unscaled and not recycled.
            System.gc();
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            return image;
        } catch (Exception e2) {
            e2.printStackTrace();
            return image;
        }
    }

    /**
     * Clamps a negative x or y to 0 and trims width and height to the image edges. On success the
     * source is recycled; on any failure a memory toast or a log entry is produced and the source
     * comes back unchanged.
     */
    public static Bitmap cropBitmap(Bitmap image, int x, int y, int width, int height) {
        if (image == null) {
            return null;
        }
        if (x < 0) {
            x = 0;
        }
        if (x + width > image.getWidth()) {
            width = image.getWidth() - x;
        }
        if (y < 0) {
            y = 0;
        }
        int cropHeight = y + height > image.getHeight() ? image.getHeight() - y : height;
        try {
            Bitmap result = Bitmap.createBitmap(image, x, y, width, cropHeight);
            if (image != result) {
                image.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return image;
    }

    public static Bitmap decodeSampledBitmap(String path, int dstWidth, int dstHeight) {
        // keepAspect is true here, so the requested size is first doubled up toward screen size,
        // and the decoded image is fitted inside rather than cropped.
        return decodeFileScaled(path, dstWidth, dstHeight, true, false);
    }

    public static Bitmap decodeScaledBitmap(String path, int dstWidth, int dstHeight, boolean fillDst) {
        // fillDst here becomes decodeFileScaled's keepAspect, which controls the doubling toward
        // screen size; the final scale is always fit-inside.
        return decodeFileScaled(path, dstWidth, dstHeight, fillDst, false);
    }

    /**
     * Decodes in two passes: bounds, then pixels with a sample size. It then applies the EXIF
     * rotation and finally scales through scaleBitmapTo, which receives recycle as its fillDst
     * flag.
     */
    public static Bitmap decodeFileScaled(String path, int dstWidth, int dstHeight, boolean keepAspect, boolean recycle) {
        int width = dstWidth;
        int height = dstHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap resultBitmap;
        BitmapFactory.decodeFile(path, options);
        int rotation = readExifRotation(path);
        // For 90 or 270 degree files the bounds are swapped, so the sample size is chosen against
        // the image as it will look after rotation.
        if (rotation % 180 != 0) {
            int tmp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = tmp;
        }
        if (keepAspect) {
            // Doubles both sides until either reaches the screen size. For example 200x150 on a
            // 1080-wide screen with 1800 content height goes 400x300, 800x600, 1600x1200 and stops
            // there.
            while (width < MyApplication.screenWidth && height < MyApplication.contentHeight) {
                width *= 2;
                height *= 2;
            }
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        try {
            // The pixels are decoded unrotated and rotated afterwards; rotateBitmap recycles the
            // decoded bitmap once it has a rotated copy.
            resultBitmap = rotateBitmap(BitmapFactory.decodeFile(path, options), rotation);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            return null;
        }
        return scaleBitmapTo(resultBitmap, width, height, recycle);
    }

    // Decodes a file with its longest side limited to 1800 px, subsampling above 3600 px
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int rotation = readExifRotation(path);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        float maxSide = Math.max(outWidth, outHeight);
        // Sides of 3600 or more are only subsampled, by the larger of the per-axis ceilings. For
        // example 8000x6000 gives ceil(2.22) = 3 and ceil(1.67) = 2, so 3 is requested. An image
        // with exactly 3600 gets a sample size of 1 and no matrix scale.
        if (maxSide >= 3600.0f) {
            float limit = 3600;
            int widthSample = (int) Math.ceil(outWidth / limit);
            int heightSample = (int) Math.ceil(outHeight / limit);
            sampleSize = widthSample < heightSample && widthSample >= 1 ? heightSample
                    : widthSample >= heightSample && heightSample >= 1 ? widthSample : 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap scaled = null;
        if (bitmap == null) {
            return null;
        }
        // Between 1800 and 3600 the image is scaled down by a matrix so the longest side becomes
        // 1800; for example 2400 gives a scale of 0.75.
        if (maxSide > 1800.0f && maxSide < 3600.0f) {
            Matrix matrix = new Matrix();
            float scale = 1800.0f / maxSide;
            matrix.postScale(scale, scale);
            try {
                scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                // scaled stays null
            }
            // If the scale ran out of memory, scaled is null: the decoded bitmap is still
            // recycled, and the method ends up returning null.
            if (bitmap != scaled && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            bitmap = scaled;
        }
        // rotateBitmap already recycles its input when it produces a copy; the isRecycled check
        // here avoids recycling it twice.
        if (rotation != 0) {
            Bitmap rotated = rotateBitmap(bitmap, rotation);
            if (bitmap != rotated && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. A view not yet laid out,
     * with zero width or height, returns null, as do memory and other failures.
     */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        try {
            Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(result));
            return result;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Divides each decoded side by the matching requested side, rounds, and takes the smaller
     * ratio, with a minimum of 1. For example outWidth 4000 and outHeight 3000 against 1000x1000
     * gives min(3, 4) = 3. If neither side exceeds its request, the result stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int width = options.outHeight;
        int height = options.outWidth;
        if (width > reqHeight || height > reqWidth) {
            inSampleSize = Math.max(Math.min(Math.round(((float) width) / ((float) reqHeight)), Math.round(((float) height) / ((float) reqWidth))), 1);
        }
        return inSampleSize;
    }

    /**
     * Same two-pass decode as decodeFileScaled but from a resource, with no EXIF rotation and no
     * doubling; the result is fitted inside dstWidth x dstHeight.
     */
    public static Bitmap decodeResourceScaled(Resources resources, int resId, int dstWidth, int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        return scaleBitmapTo(BitmapFactory.decodeResource(resources, resId, options), dstWidth, dstHeight, false);
    }

    /**
     * Mirrors left to right into a new bitmap. Both the original and the intermediate mirrored
     * copy are recycled, so only the returned bitmap may be used afterwards.
     */
    public static Bitmap flipHorizontal(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f);
        Bitmap temp = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        if (original != temp && !original.isRecycled()) {
            original.recycle();
        }
        canvas.drawBitmap(temp, new Rect(0, 0, temp.getWidth(), temp.getHeight()), new Rect(0, 0, width, height), (Paint) null);
        if (!(temp == newb || temp.isRecycled())) {
            temp.recycle();
        }
        return newb;
    }

    /**
     * Hiding uses the view's window token, so the view must be attached to a window to have any
     * effect.
     */
    public static void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The scan broadcast is sent even if the save failed, because saveBitmap only logs its errors.
     */
    public static void saveAndScanBitmap(Context context, Bitmap bitmap, String path) {
        saveBitmap(bitmap, path);
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
    }

    /**
     * Copy failures are only logged, and the scan broadcast for dstPath still goes out.
     */
    public static void copyAndScanFile(Context context, String srcPath, String dstPath) {
        try {
            FileUtil.preparePath(dstPath);
            FileUtil.copyFile(srcPath, dstPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + dstPath)));
    }

    /**
     * A null or recycled bitmap writes nothing. Missing parent folders and the file itself are
     * created first.
     */
    public static void saveBitmap(Bitmap bitmap, String bitPath) {
        if (!(bitmap == null || bitmap.isRecycled())) {
            File file = new File(bitPath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                String extension = FileUtil.getExtension(bitPath);
                // The hash switch is confirmed with equals, so only an exact extension match
                // selects PNG or WEBP; any other extension, including a different letter case,
                // keeps JPEG at quality 100.
                switch (extension.hashCode()) {
                    case 111145:
                        if (extension.equals("png")) {
                            compressFormat = Bitmap.CompressFormat.PNG;
                        }
                        break;
                    case 3645340:
                        if (extension.equals("webp")) {
                            compressFormat = Bitmap.CompressFormat.WEBP;
                        }
                        break;
                }
                bitmap.compress(compressFormat, 100, out);
                out.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Always writes PNG whatever the extension is. Returns false, after logging, on any exception,
     * including a null bitmap.
     */
    public static boolean saveBitmapPng(Bitmap bitmap, String bitPath) {
        try {
            File file = new File(bitPath);
            FileUtil.prepareFile(file);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("写图片出错", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes every file inside path and recursively empties and removes each subdirectory, but
     * leaves path itself. Returns true only if at least one subdirectory was found, so a folder
     * holding only files reports false even though it was emptied.
     */
    public static boolean clearDirectory(String path) {
        boolean dirFlag = false;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String[] tempList = file.list();
        for (int i = 0; i < tempList.length; i++) {
            File temp;
            if (path.endsWith(File.separator)) {
                temp = new File(TextBuilder.newBuilder(path).append(tempList[i]).toString());
            } else {
                temp = new File(TextBuilder.newBuilder(path).append(File.separator).append(tempList[i]).toString());
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                clearDirectory(TextBuilder.joinBuilder(path, "/").append(tempList[i]).toString());
                // deletePath clears the already-emptied subfolder once more, which finds nothing,
                // and then deletes the folder itself.
                deletePath(path + "/" + tempList[i], true);
                dirFlag = true;
            }
        }
        return dirFlag;
    }

    /**
     * The result is clearDirectory's flag, AND-ed with the delete of path itself when requested;
     * any exception gives false.
     */
    public static boolean deletePath(String path, boolean deletePathItself) {
        try {
            boolean result = clearDirectory(path);
            if (deletePathItself) {
                boolean deleted = new File(path).delete();
                result = result && deleted;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends the simple class name, then '{' and the identity hash in hex; no closing brace is
     * written here. A null object appends just "null".
     */
    public static void appendShortClassName(Object obj, StringBuilder builder) {
        if (obj == null) {
            builder.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                // Classes with an empty simple name fall back to the full name cut after its last
                // match of character 46. When that index is 0 or -1, the whole name is kept.
                simpleName = obj.getClass().getName();
                int lastDot = simpleName.lastIndexOf(46);
                if (lastDot > 0) {
                    lastDot++;
                    simpleName = simpleName.substring(lastDot);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    /**
     * A NestedScrollingParent2 gets every type. Other parents receive only type 0, and other types
     * are dropped. A parent lacking the method is logged rather than thrown.
     */
    public static void stopNestedScroll(ViewParent p, View view, int type) {
        if (p instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) p).onStopNestedScroll(view, type);
        } else if (type == 0) {
            try {
                p.onStopNestedScroll(view);
            } catch (AbstractMethodError e) {
                StringBuilder message = TextBuilder.newBuilder("ViewParent ");
                message.append(p);
                message.append(" does not implement interface method onStopNestedScroll");
                Log.e("ViewParentCompat", message.toString(), e);
            }
        }
    }

    /**
     * Routed like stopNestedScroll: a NestedScrollingParent2 gets every type, older parents only
     * type 0, and other types are dropped.
     */
    public static void dispatchNestedScroll(ViewParent p, View view, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (p instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) p).onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        } else if (type == 0) {
            try {
                p.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } catch (AbstractMethodError e) {
                StringBuilder message = TextBuilder.newBuilder("ViewParent ");
                message.append(p);
                message.append(" does not implement interface method onNestedScroll");
                Log.e("ViewParentCompat", message.toString(), e);
            }
        }
    }

    /**
     * The parent writes what it takes into consumed, so the caller must pass an array of at least
     * two elements and read it afterwards.
     */
    public static void dispatchNestedPreScroll(ViewParent p, View view, int dx, int dy, int[] consumed, int type) {
        if (p instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) p).onNestedPreScroll(view, dx, dy, consumed, type);
        } else if (type == 0) {
            try {
                p.onNestedPreScroll(view, dx, dy, consumed);
            } catch (AbstractMethodError e) {
                StringBuilder message = TextBuilder.newBuilder("ViewParent ");
                message.append(p);
                message.append(" does not implement interface method onNestedPreScroll");
                Log.e("ViewParentCompat", message.toString(), e);
            }
        }
    }

    /**
     * Flings carry no type, so every parent is called; a parent lacking the method is logged and
     * the fling counts as not consumed.
     */
    public static boolean dispatchNestedFling(ViewParent p, View view, float velocityX, float velocityY, boolean consumed) {
        try {
            return p.onNestedFling(view, velocityX, velocityY, consumed);
        } catch (AbstractMethodError e) {
            StringBuilder message = TextBuilder.newBuilder("ViewParent ");
            message.append(p);
            message.append(" does not implement interface method onNestedFling");
            Log.e("ViewParentCompat", message.toString(), e);
            return false;
        }
    }

    /**
     * radiiArray holds eight values, an x and y radius per corner in the order top-left,
     * top-right, bottom-right, bottom-left.
     */
    public static Drawable createRoundedDrawable(int solidColor, float[] radiiArray) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadii(radiiArray);
        gd.setColor(solidColor);
        return gd;
    }

    /**
     * Builds a background for item index of count stacked items. A lone item is rounded on all
     * corners, the first on the top corners, the last on the bottom corners, and middle items are
     * square. For example, with count 3, index 1 gets plain color drawables.
     */
    public static StateListDrawable createPressStateDrawable(float roundRadius, int normalColor, int pressedColor, int count, int index) {
        float f = roundRadius;
        StateListDrawable drawable = new StateListDrawable();
        Drawable normalDrawable = null;
        Drawable pressedDrawable = null;
        if (index == 0 && index == count - 1) {
            normalDrawable = createRoundedDrawable(normalColor, new float[]{f, f, f, f, f, f, f, f});
            pressedDrawable = createRoundedDrawable(pressedColor, new float[]{f, f, f, f, f, f, f, f});
        } else if (index == 0) {
            normalDrawable = createRoundedDrawable(normalColor, new float[]{f, f, f, f, 0.0f, 0.0f, 0.0f, 0.0f});
            pressedDrawable = createRoundedDrawable(pressedColor, new float[]{f, f, f, f, 0.0f, 0.0f, 0.0f, 0.0f});
        } else if (index == count - 1) {
            normalDrawable = createRoundedDrawable(normalColor, new float[]{0.0f, 0.0f, 0.0f, 0.0f, f, f, f, f});
            pressedDrawable = createRoundedDrawable(pressedColor, new float[]{0.0f, 0.0f, 0.0f, 0.0f, f, f, f, f});
        } else {
            normalDrawable = new ColorDrawable(normalColor);
            pressedDrawable = new ColorDrawable(pressedColor);
        }
        // The negated value matches only when that state is absent, so the two entries never match
        // together.
        drawable.addState(new int[]{-16842919}, normalDrawable);
        drawable.addState(new int[]{16842919}, pressedDrawable);
        return drawable;
    }

    /**
     * A new texture uses linear filtering and clamp-to-edge wrapping, and texImage2D sizes its
     * storage to the bitmap. Recycling happens only after the upload, so the caller can drop the
     * bitmap once this returns.
     */
    public static int uploadTexture(Bitmap bitmap, int texture, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return texture;
        }
        int[] textures = new int[1];
        if (texture == -1) {
            textures[0] = createTexture();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = texture;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Computes (end - targetDuration) / totalDuration + start; for example (2, 1, 10, 4) gives 8 /
     * 4 + 1 = 3.
     */
    public static float mapValue(float targetDuration, float start, float end, float totalDuration) {
        return ((end - targetDuration) / totalDuration) + start;
    }

    /**
     * Under retouch/.temp, names a file by a millisecond timestamp with no extension, in the form
     * eight digits, dash, six digits, dash, three digits.
     */
    public static String createTempFilePath() {
        return getRetouchDir(".temp") + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String postForm(String url, String key, String content) throws IOException {
        // The charset is picked from the URL alone and is used both to encode the body and to
        // decode the response.
        String responseEncoding = url.contains("nlp") ? "GBK" : "UTF-8";
        // The token is appended with "?", so url must not already carry a query string.
        URL trueURL = new URL(TextBuilder.join(url, "?access_token=", key));
        HttpURLConnection connection = (HttpURLConnection) trueURL.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        try {
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            try {
                dos.write(content.getBytes(responseEncoding));
                dos.flush();
            } finally {
                dos.close();
            }
            connection.connect();
            // Every response header is printed to stderr before the body is read.
            Map<String, List<String>> map = connection.getHeaderFields();
            for (String key2 : map.keySet()) {
                StringBuilder message = TextBuilder.joinBuilder(key2, "--->");
                message.append(map.get(key2));
                System.err.println(message.toString());
            }
            // readLine strips the line terminators before each line is joined onto the result.
            // IOExceptions reach the caller, and the connection is closed in every case.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), responseEncoding));
            try {
                String lines = "";
                while (true) {
                    String line = in.readLine();
                    if (line != null) {
                        lines = TextBuilder.concat(lines, line);
                    } else {
                        return lines;
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
