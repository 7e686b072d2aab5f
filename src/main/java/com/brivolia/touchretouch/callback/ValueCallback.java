/*
 * Single-method callback that receives one value of type T; FestivalManager reports its results
 * through it.
 */
package com.brivolia.touchretouch.callback;

public interface ValueCallback<T> {
    void accept(T value);
}
