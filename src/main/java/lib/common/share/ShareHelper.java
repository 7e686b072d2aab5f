package lib.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares from an activity: the app's store link as text, or an image file through the app's
 * FileProvider (authority "<package>.fileprovider").
 */
public class ShareHelper {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Offers the store link of this app to any app that takes text.
     */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        startChooser(intent);
    }

    /**
     * Sends the image to Instagram. False when the file is missing or no app takes it.
     */
    public boolean canShare(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        Intent intent = imageIntent(path);
        intent.setPackage(INSTAGRAM_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers the image file to any app that takes images.
     */
    public void shareFile(String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        startChooser(imageIntent(path));
    }

    private Intent imageIntent(String path) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private void startChooser(Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
