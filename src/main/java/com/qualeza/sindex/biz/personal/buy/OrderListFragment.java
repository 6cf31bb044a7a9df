/*
 * Lists the user's purchase orders of one status, read from the "type" argument, with
 * pull-to-refresh and load-more paging. Both loads go through loadOrders, which shares pageIndex:
 * pull-down restarts at page 1 and each applied page advances it. The first load starts when the
 * page first becomes visible, and later resumes reload except on the "done" tab. Cancelling asks
 * for confirmation before calling cancelOrder. A RESULT_OK from the detail screen removes the row
 * at the returned position. attachedContext and hostActivity are set in onAttach and cleared in
 * onDetach.
 */
package com.qualeza.sindex.biz.personal.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.sale.SaleOrderAdapter;
import com.qualeza.sindex.model.personal.sale.SaleOrderRsp;
import com.qualeza.sindex.net.LoadType;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.MyBuyOrdersRequest;
import com.qualeza.sindex.net.api.order.CloseOrderRequest;
import com.qualeza.sindex.utils.DialogUtils;

public class OrderListFragment extends LoadingStateFragment {

  private RecyclerView orderRecycler;
  private String orderType;
  private SaleOrderAdapter orderAdapter;
  private SwipeRefreshLayout refreshLayout;

  /**
   * Stays true until setUserVisibleHint has started the first load, so that load happens once.
   */
  private boolean pendingFirstLoad = true;
  /**
   * The next page to request, starting at 1.
   */
  private int pageIndex = 1;
  private Context attachedContext;
  private Activity hostActivity;

  public static OrderListFragment newInstance(String type) {
    OrderListFragment f = new OrderListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    f.setArguments(bundle);
    return f;
  }

  private void loadOrders(LoadType loadType) {
    // PULL_UP keeps the current value, which already points past the last applied page. For
    // example, the first load fetches page 1 and leaves 2, load-more fetches 2 and leaves 3, and a
    // pull-down goes back to 1.
    pageIndex = loadType == LoadType.PULL_DOWN ? 1 : pageIndex;
    MyBuyOrdersRequest ordersRequest = new MyBuyOrdersRequest(orderType, pageIndex);
    NetClient.requestNet((code, response, dataFrom) -> {
      if (code == ResultCode.SUCCESS && response.success) {
        SaleOrderRsp rsp = response.parseBody(MyBuyOrdersRequest.class);
        if (pageIndex == 1) {
          refreshLayout.setRefreshing(false);
          orderAdapter.setNewData(rsp.orders);
          // Turns load-more off when the first page does not fill the screen.
          orderAdapter.disableLoadMoreIfNotFullPage();
        } else {
          // An empty later page means no more data. Returning skips pageIndex++, so the index
          // stays on that page.
          if (rsp.orders.isEmpty()) {
            orderAdapter.loadMoreEnd();
            return;
          } else {
            orderAdapter.addData(rsp.orders);
            orderAdapter.loadMoreComplete();
          }
        }

        pageIndex++;
      } else {
        // Resets both indicators because either a refresh or a load-more could have started the
        // request.
        orderAdapter.loadMoreFail();
        refreshLayout.setRefreshing(false);
        DialogUtils.showToast(attachedContext, response.message);
      }
    }, ordersRequest);
  }

  private void cancelOrder(int id, int adapterPosition) {
    showProgress();
    NetClient.requestNet((code, response, dataFrom) -> {
      hideProgress();
      DialogUtils.showToast(attachedContext, response.message);
      if (code == ResultCode.SUCCESS && response.success) {
        orderAdapter.getData().remove(adapterPosition);
        // notifyItemRangeChanged rebinds the rows after the removed one, so the positions their
        // cancel actions report move down by one.
        orderAdapter.notifyItemRemoved(adapterPosition);
        orderAdapter.notifyItemRangeChanged(adapterPosition, orderAdapter.getData().size());
      }
    }, new CloseOrderRequest(id));
  }

  @Override protected void inflateLayout(LayoutInflater inflater) {
    rootView = inflater.inflate(R.layout.fragment_buy_record, null, false);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.buy_order_refresh);
    orderRecycler = (RecyclerView) findViewById(R.id.buy_order_recycler);
  }

  @Override protected void initViews() {
    // Runs first because initAdapter passes orderType to the adapter.
    initArguments();
    initRefresh();
    initAdapter();
  }

  @Override protected void initData() {

  }

  private void initAdapter() {
    orderAdapter = new SaleOrderAdapter();
    orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
    orderAdapter.setMode(1);
    orderAdapter.setType(orderType);
    orderAdapter.setOnItemClickListener((adapter1, view, position) -> {
      Intent intent = new Intent(hostActivity, OrderDetailActivity.class);
      // The position goes with the intent so the detail screen can return it. Request code 200 is
      // matched in onActivityResult.
      intent.putExtra("orderId", orderAdapter.getData().get(position).id);
      intent.putExtra("position", position);
      startActivityForResult(intent, 200);
    });
    // Only the confirm button calls cancelOrder; cancel just closes the dialog.
    orderAdapter.setActionListener((id, adapterPosition) ->
        DialogUtils.showConfirmDialog(hostActivity, "确定要取消订单吗？",
            getString(R.string.ssdk_oks_confirm), (dialog, which) -> {
              dialog.dismiss();
              cancelOrder(id, adapterPosition);
            }, getString(R.string.ssdk_oks_cancel), (dialog, which) -> {
              dialog.dismiss();
            }));
    orderRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    DividerItemDecoration divider = new DividerItemDecoration(attachedContext, DividerItemDecoration.VERTICAL);
    divider.setDrawable(ContextCompat.getDrawable(attachedContext, R.drawable.shape_divier));
    orderRecycler.addItemDecoration(divider);
    orderRecycler.setAdapter(orderAdapter);
    orderAdapter.setEmptyView(R.layout.free_app_empty_layout, orderRecycler);
    // Scrolling near the end of orderRecycler triggers a PULL_UP load of the next page.
    orderAdapter.setOnLoadMoreListener(() -> {
      loadOrders(LoadType.PULL_UP);
    }, orderRecycler);
  }

  private void initArguments() {
    orderType = getArguments().getString("type");
  }

  private void initRefresh() {
    refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, R.color.colorAccent);
    refreshLayout.setOnRefreshListener(() -> loadOrders(LoadType.PULL_DOWN));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Acts only on request 200 with RESULT_OK and data. If the "position" extra is missing, it
    // defaults to 0 and the first row is removed.
    if (resultCode == Activity.RESULT_OK && data != null) {
      if (requestCode == 200) {
        int position = data.getIntExtra("position", 0);
        orderAdapter.getData().remove(position);
        orderAdapter.notifyItemRemoved(position);
        orderAdapter.notifyItemRangeChanged(position, orderAdapter.getData().size());
      }
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    attachedContext = context;
    hostActivity = getActivity();
  }

  @Override public void onDetach() {
    super.onDetach();
    attachedContext = null;
    hostActivity = null;
  }

  @Override public void onResume() {
    super.onResume();
    // Skips fragments that are not added or not visible. The "done" tab is never reloaded here; it
    // loads on first visibility and by pull or load-more.
    if (!isAdded() || !getUserVisibleHint() || TextUtils.equals(orderType, "done")) return;
    loadOrders(LoadType.PULL_DOWN);
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // If the hint arrives before the fragment is added, pendingFirstLoad stays true, so a later
    // visible hint still starts the first load.
    if (!isAdded() || !isVisibleToUser || !pendingFirstLoad) return;
    pendingFirstLoad = false;
    loadOrders(LoadType.PULL_DOWN);
  }

}
