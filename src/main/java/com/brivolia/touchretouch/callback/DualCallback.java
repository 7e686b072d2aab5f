/*
 * Callback with two outcomes, accept and reject, each receiving a value of type T.
 */
package com.brivolia.touchretouch.callback;

public interface DualCallback<T> {
    void accept(T value);

    void reject(T value);
}
