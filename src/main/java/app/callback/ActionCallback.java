/*
 * Callback whose single onDone method takes no arguments and returns nothing.
 */
package app.callback;

public interface ActionCallback {
    void onDone();
}
