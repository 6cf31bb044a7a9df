/*
 * Lists the user's price reminders a page at a time in a pull-to-refresh list, opens a row's
 * product on tap, and deletes a reminder from a swipe menu. `initData` sets up the refresh layout
 * and list, starts the first load, then registers with the default EventBus, and `onDestroy`
 * unregisters it. Pull-to-refresh, the retry button and load-more all go through `loadPrices`.
 * They share `pageIndex`, which decides whether a response replaces the list or is appended to it.
 * `deleteItem` sends the row's id and, on success, removes that row from the adapter's backing
 * list.
 */
package com.qualeza.sindex.biz.collection.reminder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.priceNotice.PriceNoticeRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.notice.DeletePriceNoticeRequest;
import com.qualeza.sindex.net.api.notice.PriceNoticesRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.peltatec.base.util.DisplayUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.simple.eventbus.EventBus;

public class PriceReminderActivity extends LoadingStateActivity {
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private PriceReminderAdapter adapter;
    /**
     * Next page to request, starting at 1. A response that arrives while this is 1 replaces the
     * list, and any other page is appended. Only pull-to-refresh resets it to 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_reminder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in `initData`, so the activity stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        initViews();
        contentView = findViewById(android.R.id.content);
        refreshLayout = findViewById(R.id.price_reminder_refresh);
        recyclerView = findViewById(R.id.price_reminder_recycler);
    }

    @Override
    protected void initData() {
        setActionBarTitle("价格提醒");
        setupRefresh();
        setupRecyclerView();
        loadPrices();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListeners() {
        // Calls `loadPrices` without touching `pageIndex`, so it requests whichever page is next.
        findViewById(R.id.btn_refresh).setOnClickListener(v -> loadPrices());
    }

    //设置刷新
    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(() -> {
            // Reset before loading so the response takes the replace path rather than the append
            // path.
            pageIndex = 1;
            loadPrices();
        });
    }

    private void setupRecyclerView() {
        adapter = new PriceReminderAdapter();
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener((a, v, position) -> {
            // The numeric `sku_id` is concatenated with an empty string to pass it as a String id.
            IntentNavigator.openProductDetail(PriceReminderActivity.this, "" + adapter.getData().get(position).sku_id);
        });

        SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            // Each delete button is 65dp wide, converted to pixels, and fills the row's height.
            int width = DisplayUtils.dp2px(65.0F);
            SwipeMenuItem deleteItem = new SwipeMenuItem(this)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setBackgroundColor(Color.parseColor("#FF3A30"));
            rightMenu.addMenuItem(deleteItem);
        };
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);

        SwipeMenuItemClickListener mMenuItemClickListener = menuBridge -> {
            // The menu is closed first so the row is not left swiped open while the delete request
            // runs.
            menuBridge.closeMenu();
            int adapterPosition = menuBridge.getAdapterPosition();

            deleteItem(adapterPosition);
        };
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Load-more reuses `loadPrices`, which requests the current `pageIndex`.
        adapter.setOnLoadMoreListener(this::loadPrices, recyclerView);

    }

    private void loadPrices() {
        // Clears any earlier empty or error state so that only this response's outcome is shown.
        hideEmptyLayout();
        hideErrorLayout();

        // The request is built with `pageIndex` as it is now, but the callback reads `pageIndex`
        // when the response arrives to choose between replacing and appending.
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            refreshLayout.setRefreshing(false);
            // When the response is unauthorized, the login screen opens and the empty layout is
            // shown, and `pageIndex` is left as it was.
            if (code == ResultCode.UNAUTHORIZED) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                showEmptyLayout();
            } else if (code == ResultCode.SUCCESS && response.success) {
                PriceNoticeRsp rsp = response.parseBody(PriceNoticesRequest.class);
                // The first page replaces the data. Load-more is disabled when those rows do not
                // fill the list, and the empty layout is shown when there are none.
                if (pageIndex == 1) {
                    adapter.setNewData(rsp.datas);
                    adapter.disableLoadMoreIfNotFullPage(recyclerView);
                    if (rsp.datas.isEmpty()) {
                        showEmptyLayout();
                    }
                } else {
                    // An empty later page ends load-more and returns before the increment, so
                    // `pageIndex` stays on the page that came back empty.
                    if (rsp.datas.isEmpty()) {
                        adapter.loadMoreEnd();
                        return;
                    } else {
                        adapter.addData(rsp.datas);
                        adapter.loadMoreComplete();
                    }
                }
                // Reached after a first page, empty or not, or after a non-empty later page. For
                // example, after page 1 loads, `pageIndex` becomes 2, so the next load-more asks
                // for page 2.
                pageIndex++;
            } else {
                // Any other code, or a response whose success flag is false, marks load-more as
                // failed, shows the error layout and toasts the server's message.
                adapter.loadMoreFail();
                showErrorLayout();
                DialogUtils.showToast(this, response.message);
            }
        }, new PriceNoticesRequest(pageIndex));
    }

    //删除
    private void deleteItem(int position) {
        // The request carries the id of the row at `position` at the time of the call, and a
        // success removes whatever sits at that position when the response arrives.
        showProgress();

        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && response.success) {

                // The row is removed from the adapter's backing list before notifying. If more
                // than one row remains, only the removal is animated; otherwise the whole list is
                // refreshed.
                adapter.getData().remove(position);
                if (adapter.getData().size() > 1) {
                    adapter.notifyItemRemoved(position);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getData().isEmpty()) showEmptyLayout();
            }
            // The server's message is shown whether or not the delete succeeded.
            showSnackbar(response.message);

        }, new DeletePriceNoticeRequest(adapter.getData().get(position).id));
    }

    private void showSnackbar(String msg) {
        // Snackbars are anchored to the window's content root view.
        SnackbarBuilder builder = SnackbarBuilder.with(contentView);
        builder.setColor(getResources().getColor(R.color.colorAccent));
        builder.setMessage(msg);
        builder.show();
    }

}
