/*
 * Runs on the background thread that init starts when a ready callback is given. It loads the
 * cached self and other version lists into the manager for each non-empty name, then calls the
 * callback with true and null even if no file was found.
 */
package app.cdn;

import android.text.TextUtils;

class LocalLoadTask implements Runnable {
    final ReadyCallback callback;
    final CdnManager manager;

    LocalLoadTask(CdnManager manager, ReadyCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.manager.selfName)) {
            this.manager.selfVersions = this.manager.loadVersions("saved_self_v.json");
        }

        if (!TextUtils.isEmpty(this.manager.otherName)) {
            this.manager.otherVersions = this.manager.loadVersions("saved_other_v.json");
        }

        if (this.callback != null) {
            this.callback.onResult(true, null);
        }
    }
}
