// Stand-in for the vendor SDK's page tracker; page views are not reported anywhere.
package lib.core.tracking;

import android.app.Application;

public final class PageTracker {

    private PageTracker() {
    }

    public static void init(boolean debug, Application app) {
    }

    public static void onPageResumed(String pageName) {
    }
}
