package app.cdn;

/**
 * Called once the cached version lists have been read at init.
 */
public interface ReadyCallback {
    void onResult(boolean success, VersionInfo info);
}
