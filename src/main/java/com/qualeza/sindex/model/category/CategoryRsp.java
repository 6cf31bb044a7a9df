/*
 * Groups category entries into six CategoryBean lists, one per series or brand grouping; any list
 * left unset stays null.
 */
package com.qualeza.sindex.model.category;

import java.util.List;

public class CategoryRsp {
    public List<CategoryBean> series;
    public List<CategoryBean> brands;
    public List<CategoryBean> fashion_series;
    public List<CategoryBean> running_series;
    public List<CategoryBean> basketball_series;
    public List<CategoryBean> relaxe_series;
}
