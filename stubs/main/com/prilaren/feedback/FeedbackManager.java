// Stand-in for the feedback SDK's screen: it opens the user's mail app with a feedback subject, if one is installed.
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

public class FeedbackManager {
    private static FeedbackManager instance;

    private FeedbackManager() {
    }

    public static synchronized FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    public void openFeedback(Activity activity) {
        showFeedback(activity);
    }

    /**
     * Nothing happens when no app handles mailto: links.
     */
    public void showFeedback(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ApplicationInfo info = activity.getApplicationInfo();
        CharSequence label = activity.getPackageManager().getApplicationLabel(info);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, label + " feedback");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
