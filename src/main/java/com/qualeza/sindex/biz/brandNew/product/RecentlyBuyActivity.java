/*
 * Shows a paged list of recent purchase records for the product whose id comes in the launching
 * intent. initData reads the id, builds the list and asks for page 1. The adapter's load-more
 * callback calls the same loader, which reads and advances the shared pageIndex. Each record is
 * tagged with the recent-purchase view type before the adapter gets it.
 */
package com.qualeza.sindex.biz.brandNew.product;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.brandNew.product.ProductDealBean;
import com.qualeza.sindex.model.brandNew.product.PurchaseHistoryRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.product.DealRecordsRequest;
import com.qualeza.sindex.utils.ToastUtils;

import java.util.List;

/**
 * 最近购买
 */
public class RecentlyBuyActivity extends LoadingStateActivity {
  private String productId;
  /**
   * Next page to request. It starts at 1 and rises after page 1 loads, empty or not, and after
   * each later page that succeeds with records.
   */
  private int pageIndex = 1;

  private RecyclerView recyclerView;
  private RecentlyAdapter adapter;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_recently_buy);
  }

  @Override protected void initView() {
    recyclerView = findViewById(R.id.recently_buy_recycler);
  }

  @Override protected void initData() {
    setActionBarTitle("最近购买");
    readProductId();

    setupRecycler();
    loadHistory();
  }

  @Override protected void initListeners() {

  }

  private void setupRecycler() {
    adapter = new RecentlyAdapter();
    adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    DividerItemDecoration recyclerViewDecoration =
        new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(recyclerViewDecoration);
    recyclerView.setAdapter(adapter);
    // Scrolling to the end calls loadHistory again, which requests pageIndex as it stands.
    adapter.setOnLoadMoreListener(this::loadHistory, recyclerView);
    adapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
  }

  private void readProductId() {
    productId = getIntent().getStringExtra("productId");
  }

  private void loadHistory() {
    DealRecordsRequest request = new DealRecordsRequest(productId, pageIndex);
    NetClient.requestNet((resultCode, response, dataFrom) -> {
      if (resultCode == ResultCode.SUCCESS && response.success) {
        PurchaseHistoryRsp rsp = response.parseBody(DealRecordsRequest.class);
        // Page 1 replaces the whole list. If the rows do not fill the screen, load-more is turned
        // off so the footer does not fire at once.
        if (pageIndex == 1) {
          adapter.setNewData(setItemViewType(rsp.records));
          adapter.disableLoadMoreIfNotFullPage();
        } else {
          // An empty later page ends paging, and the early return leaves pageIndex unchanged.
          if (rsp.records.isEmpty()) {
            adapter.loadMoreEnd();
            return;
          }
          adapter.addData(setItemViewType(rsp.records));
          adapter.loadMoreComplete();
        }
        // Reached only on success, so after a failure the next load-more asks for the same page
        // again.
        pageIndex++;
      } else {
        // The footer offers a retry of the same page.
        adapter.loadMoreFail();
        ToastUtils.showToast(response.message);
      }
    }, request);
  }

  /**
   * Sets the view type on each record in place and returns the same list object.
   */
  private List<ProductDealBean> setItemViewType(List<ProductDealBean> records) {
    for (ProductDealBean item : records) {
      item.viewType = ProductDealBean.TYPE_RECENTLY;
    }
    return records;
  }
}
