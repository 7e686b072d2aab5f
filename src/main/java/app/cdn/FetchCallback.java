package app.cdn;

/**
 * Result of one v.json fetch: (true, list) on success, (false, null) otherwise.
 */
public interface FetchCallback {
    void onResult(boolean success, VersionInfo info);
}
