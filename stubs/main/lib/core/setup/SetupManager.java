// Stand-in for the vendor SDK's setup step; with no SDK services behind it there is nothing to set up.
package lib.core.setup;

import android.app.Application;

public final class SetupManager {

    private SetupManager() {
    }

    public static void init(boolean debug, Application app) {
    }
}
