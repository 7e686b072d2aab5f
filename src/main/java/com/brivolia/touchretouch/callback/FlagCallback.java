/*
 * Callback that receives two boolean flags, passed in the order empty, then redoEmpty.
 */
package com.brivolia.touchretouch.callback;

public interface FlagCallback {
    void onChanged(boolean empty, boolean redoEmpty);
}
