/*
 * Binds plain keyword strings into the item_search_history row, the same row the history list
 * uses. It holds no data until the caller supplies a list.
 */
package com.qualeza.sindex.biz.brandNew.search;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;

public class HotSearchAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
  public HotSearchAdapter() {
    super(R.layout.item_search_history, null);
  }

  @Override protected void convert(BaseViewHolder helper, String item) {
    TextView itemSearchHistoryBtn = helper.getView(R.id.item_search_history_btn);
    itemSearchHistoryBtn.setText(item);
  }
}
