/*
 * Paged list of the user's saved products with pull-to-refresh, load-more and swipe-to-delete.
 * loadData fetches a page and either replaces the list (page 1) or appends to it, tracking the
 * next page in pageIndex. An unauthorized reply clears the list and opens login. Page 1 is
 * reloaded by pull-down, the retry button, refresh(), each time the tab becomes visible, and on
 * resume when needRefresh is set. Deleting asks the server to cancel the item, removes the row,
 * and shows the server's message in a snackbar.
 */
package com.qualeza.sindex.biz.collection;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.biz.collection.reminder.PriceReminderActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.collection.CollectionRsp;
import com.qualeza.sindex.net.LoadType;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.collection.CancelCollectRequest;
import com.qualeza.sindex.net.api.collection.MyCollectionsRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.peltatec.base.util.DisplayUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.simple.eventbus.EventBus;

public class CollectionFragment extends LoadingStateFragment {
  private View contentView;
  private SwipeRefreshLayout refreshLayout;
  private SwipeMenuRecyclerView recyclerView;
  private CollectionAdapter adapter;

  /**
   * When true, the next onResume reloads page 1 and resets this flag. pageIndex is the next page
   * to request and starts at 1.
   */
  private boolean needRefresh = false;
  private int pageIndex = 1;

  /**
   * 获取列表
   */
  private void loadData(final LoadType loadType) {
    hideEmptyLayout();
    hideErrorLayout();
    // Pull-down restarts from page 1. Pull-up asks for pageIndex, which the last successful load
    // set to its page plus one.
    pageIndex = loadType == LoadType.PULL_DOWN ? 1 : pageIndex;
    // The page this request asks for: the tab's refresh and its visibility hint both load page 1
    // at once.
    final int page = pageIndex;
    NetClient.requestNet((resultCode, result, resultFrom) -> {
      refreshLayout.setRefreshing(false);
      // On an unauthorized reply the list is cleared and the empty state is shown before login
      // opens.
      if (resultCode == ResultCode.UNAUTHORIZED) {
        adapter.setNewData(null);
        showEmptyLayout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        return;
      }
      if (resultCode == ResultCode.SUCCESS && result.success) {
        CollectionRsp rsp = result.parseBody(MyCollectionsRequest.class);
        if (page == 1) {
          adapter.setNewData(rsp.datas);
          // Load-more is turned off when the first page does not fill the screen.
          adapter.disableLoadMoreIfNotFullPage(recyclerView);
          if (rsp.datas.isEmpty()) {
            showEmptyLayout();
          }
        } else {
          if (rsp.datas.isEmpty()) {
            // An empty later page marks the end of the list and returns before pageIndex moves.
            adapter.loadMoreEnd();
            return;
          }
          adapter.addData(rsp.datas);
          adapter.loadMoreComplete();
        }
        // pageIndex is set from the captured page rather than incremented. Two overlapping page-1
        // loads therefore both leave 2 instead of 3.
        pageIndex = page + 1;
      } else {
        // Any failure, on the first page or a later one, reports a load-more failure, shows the
        // error layout and toasts the server's message.
        adapter.loadMoreFail();
        showErrorLayout();
        DialogUtils.showToast(getContext(), result.message);
      }
    }, new MyCollectionsRequest(pageIndex));
  }

  /**
   * 提示语
   */
  private void showMessage(String message) {
    SnackbarBuilder builder = SnackbarBuilder.make(contentView);
    builder.setColor(getResources().getColor(R.color.colorAccent));
    builder.setMessage(message);
    builder.show();
  }

  /**
   * 删除
   */
  private void deleteItem(final int position) {
    // Cancels the saved item at position on the server while a progress view is shown. The
    // server's message appears whether or not the request succeeded.
    showProgress();
    NetClient.requestNet((resultCode, result, resultFrom) -> {
      hideProgress();
      if (resultCode == ResultCode.SUCCESS && result.success) {
        adapter.getData().remove(position);
        // With more than one row left, only the removed row animates out. When 0 or 1 rows remain
        // the whole list is redrawn: 2 rows minus 1 leaves 1 and takes the notifyDataSetChanged
        // path.
        if (adapter.getData().size() > 1) {
          adapter.notifyItemRemoved(position);
        } else {
          adapter.notifyDataSetChanged();
        }
        if (adapter.getData().isEmpty()) {
          showEmptyLayout();
        }
      }
      showMessage(result.message);
    }, new CancelCollectRequest(adapter.getData().get(position).id));
  }

  /**
   * 初始列表
   */
  private void initRecyclerView() {
    adapter = new CollectionAdapter(getContext());
    adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
    // The lambda parameter shadows the field, hence this.adapter to read the clicked row's sku_id.
    adapter.setOnItemClickListener((adapter, view, position) -> IntentNavigator.openProductDetail(getActivity(), this.adapter.getData().get(position).sku_id));
    // Each row gets one right-side delete action, 65dp wide and as tall as the row.
    recyclerView.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, viewType) -> swipeRightMenu.addMenuItem(new SwipeMenuItem(getContext())
        .setWidth(DisplayUtils.dp2px(65.0F))
        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        .setText("删除")
        .setTextColor(Color.WHITE)
        .setBackgroundColor(Color.parseColor("#FF3A30"))));
    recyclerView.setSwipeMenuItemClickListener(menuBridge -> {
      // The open menu is shut before the row is removed.
      menuBridge.closeMenu();
      deleteItem(menuBridge.getAdapterPosition());
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_divier));
    recyclerView.addItemDecoration(decoration);
    recyclerView.setAdapter(adapter);
    // Reaching the end of the list loads the next page through PULL_UP.
    adapter.setOnLoadMoreListener(() -> loadData(LoadType.PULL_UP), recyclerView);
  }

  /**
   * 初始刷新
   */
  private void initRefresh() {
    refreshLayout.setOnRefreshListener(() -> loadData(LoadType.PULL_DOWN));
  }

  @Override protected void inflateLayout(LayoutInflater inflater) {
    rootView = inflater.inflate(R.layout.activity_collection, null, false);
    // contentView is the anchor for the snackbars in showMessage.
    contentView = findViewById(android.R.id.content);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.collection_refresh);
    recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.collection_recycler);
  }

  @Override protected void initViews() {
    initStateViews();
    initRefresh();
    initRecyclerView();
    // Registered here and unregistered in onDestroy, so the two calls must stay paired.
    EventBus.getDefault().register(this);
  }

  @Override protected void initData() {
    findViewById(R.id.collection_text_remind).setOnClickListener(v -> startActivity(new Intent(getActivity(), PriceReminderActivity.class)));
    findViewById(R.id.btn_refresh).setOnClickListener(v -> loadData(LoadType.PULL_DOWN));
  }

  public void refresh() {
    recyclerView.smoothCloseMenu();
    recyclerView.smoothScrollToPosition(0);
    // setRefreshing(true) only shows the spinner and does not fire the refresh listener, so
    // loadData is called directly.
    refreshLayout.setRefreshing(true);
    loadData(LoadType.PULL_DOWN);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override public void onResume() {
    super.onResume();
    // The flag is cleared before loading, so each time it is set triggers exactly one reload.
    if (needRefresh) {
      needRefresh = false;
      loadData(LoadType.PULL_DOWN);
    }
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The hint can arrive before the fragment is added and its views exist. Once the fragment is
    // added, page 1 is reloaded every time the tab becomes visible.
    if (this.isAdded() && isVisibleToUser) {
      loadData(LoadType.PULL_DOWN);
    }
  }
}
