/*
 * Search history entry (an id and a term) whose static helpers hand insert, list and clear
 * straight to the shared DBCache.instance, so stored history lives in that cache.
 */
package com.qualeza.sindex.model.search;

import com.qualeza.sindex.db.DBCache;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistoryBean implements Serializable {
    public int id;
    public String name;//搜索词

    public static void addHistory(SearchHistoryBean bean) {
        DBCache.instance.insertSearchHistory(bean);
    }

    public static ArrayList<SearchHistoryBean> getHistory() {
        return DBCache.instance.getSearchHistory();
    }

    public static void deleteAllHistory() {
        DBCache.instance.clearSearchHistory();
    }
}
