/*
 * Names a filter category with optional localized names and holds its list of filters.
 */
package com.brivolia.touchretouch.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.brivolia.touchretouch.support.LocaleManager;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup {

    public String category;
    public LocalizedCategory localizedCategory;
    /**
     * Starts as an empty list for the no-argument constructor. The two-argument constructor stores
     * whatever list it is given.
     */
    public List<Filter> filters = new ArrayList<>();

    public FilterGroup() {
    }

    public FilterGroup(String category, List<Filter> filters) {
        this.category = category;
        this.filters = filters;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Passes both the localized data and the raw category to LocaleManager.localize. It is kept
     * out of Jackson mapping.
     */
    @JsonIgnore
    public String getLocalizedName() {
        return LocaleManager.localize(localizedCategory, category);
    }

    @Override
    public String toString() {
        return "FilterGroup{" +
                "category='" + category + '\'' +
                ", localizedCategory=" + localizedCategory +
                '}';
    }
}
