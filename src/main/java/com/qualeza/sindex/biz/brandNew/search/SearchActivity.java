/*
 * Search screen with a text box and two chip lists laid out in flow order: one holds stored search
 * history and the other holds hot keywords fetched from the server. Every search, typed or from a
 * tapped chip, hides the keyboard and sends the keyword as the "searchText" extra to
 * ProductListActivity. initView looks up the views and initData builds the adapters. The history
 * list is reloaded from storage on each resume once its adapter exists.
 */
package com.qualeza.sindex.biz.brandNew.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.model.search.HotSearchRsp;
import com.qualeza.sindex.model.search.SearchHistoryBean;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.HotSearchRequest;
import com.qualeza.sindex.utils.AppUtils;
import com.qualeza.sindex.utils.DialogUtils;
import com.peltatec.base.util.DisplayUtils;
import com.qualeza.sindex.utils.ToastUtils;
import com.qualeza.sindex.view.decoration.UniformSpacingDecoration;
import com.qualeza.sindex.view.layoutManager.FlowLayoutManager;

import java.util.Collections;
import java.util.List;

public class SearchActivity extends LoadingStateActivity {
  private SearchAdapter historyAdapter;
  private HotSearchAdapter hotAdapter;
  private RecyclerView historyRecycler;
  private RecyclerView hotRecycler;
  private EditText searchEdit;
  private ImageView clearIcon;

  /**
   * Reads stored history. When more than 21 entries exist, the list is reversed and cut to its
   * first 21, so 30 entries keep stored entries 30 down to 10. A list of 21 or fewer keeps its
   * stored order unchanged.
   */
  private List<SearchHistoryBean> loadHistory() {
    List<SearchHistoryBean> list = SearchHistoryBean.getHistory();
    if (list.size() > 21) {
      Collections.reverse(list);
      list = list.subList(0, 21);
    }
    return list;
  }

  private void loadHotSearch() {
    // Asks the server for hot keywords. On success they replace the hot list's data; otherwise the
    // server's message is shown as a toast. hotAdapter must already exist, so this runs after
    // initHotList.
    NetClient.requestNet((resultCode, result, resultFrom) -> {
      if (resultCode == ResultCode.SUCCESS && result.success) {
        HotSearchRsp rsp = result.parseBody(HotSearchRequest.class);
        hotAdapter.setNewData(rsp.keywords);
      } else {
        DialogUtils.showToast(this, result.message);
      }
    }, new HotSearchRequest());
  }

  private void initHistoryList() {
    historyAdapter = new SearchAdapter();
    historyAdapter.openLoadAnimation();
    // Tapping a history chip searches its stored name but leaves this screen open, unlike
    // performSearch.
    historyAdapter.setOnItemClickListener((adapter, view, position) -> {
      // 收起键盘
      AppUtils.hideKeyboard(this, searchEdit);
      SearchHistoryBean bean = historyAdapter.getData().get(position);
      startSearch(bean.name);
    });
    historyRecycler.setLayoutManager(new FlowLayoutManager());
    historyRecycler.addItemDecoration(new UniformSpacingDecoration(DisplayUtils.dp2px(5)));
    historyRecycler.setAdapter(historyAdapter);
  }

  private void initHotList() {
    hotAdapter = new HotSearchAdapter();
    hotAdapter.openLoadAnimation();
    // Hot chips search the tapped keyword the same way, and this screen also stays open.
    hotAdapter.setOnItemClickListener((adapter, view, position) -> {
      // 收起键盘
      AppUtils.hideKeyboard(this, searchEdit);
      String keyword = hotAdapter.getData().get(position);
      startSearch(keyword);
    });
    hotRecycler.setLayoutManager(new FlowLayoutManager());
    hotRecycler.addItemDecoration(new UniformSpacingDecoration(DisplayUtils.dp2px(5)));
    hotRecycler.setAdapter(hotAdapter);
  }

  private void startSearch(String name) {
    //收起键盘
    AppUtils.hideKeyboard(this, searchEdit);
    // The keyword travels in the "searchText" string extra.
    Intent intent = new Intent(this, ProductListActivity.class);
    intent.putExtra("searchText", name);
    startActivity(intent);
  }

  public void performSearch() {
    // 收起键盘
    AppUtils.hideKeyboard(this, searchEdit);
    // Input is trimmed, so whitespace-only text counts as empty and shows the toast instead of
    // searching. A non-empty search also closes this screen.
    String name = searchEdit.getText().toString().trim();
    if (TextUtils.isEmpty(name)) {
      ToastUtils.showToast("搜索关键词不能为空");
      return;
    }
    startSearch(name);
    finish();
  }

  /**
   * initData and initListeners both use the views looked up here, so this must run before either
   * of them.
   */
  @Override protected void initView() {
    initViews();
    searchEdit = findViewById(R.id.search_input);
    clearIcon = findViewById(R.id.clear_icon);
    historyRecycler = findViewById(R.id.search_history_recycler);
    hotRecycler = findViewById(R.id.search_hot_recycler);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentWithActionBar(R.layout.activity_search, false);
  }

  @Override protected void onResume() {
    super.onResume();
    // The null check skips any resume before initData has built the adapter. Later resumes, such
    // as returning from the product list after a chip tap, reload history from storage.
    if (historyAdapter != null) {
      historyAdapter.setNewData(loadHistory());
    }
  }

  @Override protected void initData() {
    initHistoryList();
    initHotList();
    // Both adapters are created before the hot-keyword request, so its callback has a list to
    // fill.
    loadHotSearch();
  }

  @Override protected void initListeners() {
    findViewById(R.id.search_image_back).setOnClickListener(v -> finish());
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = SearchActivity.this.searchEdit.getText().toString().trim();
        // INVISIBLE hides the clear icon but keeps its layout space. The icon shows only while the
        // trimmed text is non-empty.
        clearIcon.setVisibility(TextUtils.isEmpty(name) ? View.INVISIBLE : View.VISIBLE);
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    findViewById(R.id.clear_icon).setOnClickListener(v -> {
      searchEdit.setText("");
      clearIcon.setVisibility(View.INVISIBLE);
    });
    findViewById(R.id.search_btn).setOnClickListener(v -> performSearch());
    findViewById(R.id.search_text_clear).setOnClickListener(v -> {
      // Stored history and the shown list are cleared together, so they stay in step until the
      // next onResume reload.
      SearchHistoryBean.deleteAllHistory();
      historyAdapter.setNewData(null);
    });
  }
}
