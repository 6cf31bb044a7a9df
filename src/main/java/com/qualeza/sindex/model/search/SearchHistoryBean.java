package com.qualeza.sindex.model.search;

import com.qualeza.sindex.db.DBCache;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistoryBean implements Serializable {
    public int id;
    public String name;//搜索词

    public static void addHistory(SearchHistoryBean bean) {
        // Doubles each single quote in place, so it's becomes it''s and the caller's bean changes.
        // A null name throws.
        bean.name = bean.name.replace("'","''");
        DBCache.instance.insertSearchHistory(bean);
    }

    public static ArrayList<SearchHistoryBean> getHistory() {
        return DBCache.instance.getSearchHistory();
    }

    public static void deleteAllHistory() {
        DBCache.instance.clearSearchHistory();
    }
}
