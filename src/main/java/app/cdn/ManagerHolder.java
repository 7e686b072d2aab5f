/*
 * Dispatch listener that only carries the CdnManager for DispatchCallback to use.
 */
package app.cdn;

class ManagerHolder implements CdnManager.DispatchListener {
    final CdnManager manager;

    ManagerHolder(CdnManager manager) {
        super();
        this.manager = manager;
    }
}
