// Stand-in for the analytics debug tool's version list service: with no server it answers an empty list.
package lib.ga.analytics.debug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VersionRepository {
    private static VersionRepository instance;

    public interface Callback {
        void onResult(List<String> versions);
    }

    private VersionRepository() {
    }

    public static synchronized VersionRepository getInstance() {
        if (instance == null) {
            instance = new VersionRepository();
        }
        return instance;
    }

    /**
     * Answers on the main thread.
     */
    public void fetchVersions(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ArrayList<>()));
    }
}
