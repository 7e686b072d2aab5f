/*
 * Holds two Filter references together as a first and second value.
 */
package com.brivolia.touchretouch.retouch.model;

import com.brivolia.touchretouch.bean.Filter;

public class FilterPair {
    public Filter first;
    public Filter second;

    public FilterPair(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }
}
