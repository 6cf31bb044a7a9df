/*
 * Shows stored search history entries in the item_search_history row, setting each row's button
 * text to the entry's name. It starts empty and the caller fills it with setNewData.
 */
package com.qualeza.sindex.biz.brandNew.search;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.search.SearchHistoryBean;

public class SearchAdapter extends BaseQuickAdapter<SearchHistoryBean, BaseViewHolder> {
  public SearchAdapter() {
    super(R.layout.item_search_history, null);
  }

  @Override protected void convert(BaseViewHolder helper, SearchHistoryBean item) {
    TextView itemSearchHistoryBtn = helper.getView(R.id.item_search_history_btn);
    itemSearchHistoryBtn.setText(item.name);
  }
}
