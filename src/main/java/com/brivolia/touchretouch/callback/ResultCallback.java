/*
 * Single-method callback that receives one result value of type T.
 */
package com.brivolia.touchretouch.callback;

public interface ResultCallback<T> {
    void accept(T value);
}
