package app.cdn;

/**
 * Told of each CDN problem reported through CdnManager.onError.
 */
public interface ManagerListener {
    void onError();
}
