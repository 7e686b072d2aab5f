/*
 * Clears filter states one group at a time and records which group categories have been reset,
 * taking the group list from ConfigManager.
 */
package com.brivolia.touchretouch.data;

import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterStateManager {
    private static volatile FilterStateManager instance;

    /**
     * 以分组类别为键的标记记录<分组类别, 是否已标记>
     */
    private Map<String, Boolean> groupOpened;

    private FilterStateManager() {
        groupOpened = new HashMap<>();
    }

    public static FilterStateManager getInstance() {
        if (instance==null) {
            synchronized (FilterStateManager.class) {
                if (instance==null) {
                    instance = new FilterStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Finds the first group whose filters contain the given one, marks its category and sets state
     * 0 on every filter in that group. Returns false only for null; a filter that is in no group
     * still gives true with nothing changed.
     */
    public boolean resetGroupOf(Filter filter) {
        if (filter==null) return false;

        List<FilterGroup> filterGroups = ConfigManager.getInstance().getFilterGroups();
        for (FilterGroup group : filterGroups) {
            if (!group.filters.contains(filter)) {
                continue;
            }

            groupOpened.put(group.category, true);

            for (Filter groupFilter : group.filters) {
                groupFilter.state = 0;
            }
            // The filter given may be a history copy of the listed one.
            filter.state = 0;

            break;
        }
        return true;
    }
}
