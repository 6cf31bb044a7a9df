/*
 * Lists sale orders of one category, passed as the "type" argument, with pull-down refresh and
 * pull-up paging through SaleOrdersRequest. pageIndex holds the next page to ask for: a pull-down
 * resets it to 1, and each successful non-empty reply advances it. Loading starts the first time
 * the tab becomes visible and again on each resume. The "done" category is the exception and
 * reloads only on pull-down after its first load. Tapping a row opens order detail for a result,
 * and an OK result carrying a position removes that row locally instead of reloading.
 */
package com.qualeza.sindex.biz.personal.sale;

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
import com.qualeza.sindex.model.personal.sale.SaleOrderRsp;
import com.qualeza.sindex.net.LoadType;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.sale.SaleOrdersRequest;
import com.qualeza.sindex.utils.DialogUtils;

/**
 * 出售订单列表，按 type 参数分页加载
 */

public class SaleOrderFragment extends LoadingStateFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SaleOrderAdapter orderAdapter;
    private Context context;
    private Activity activity;
    private String orderType;
    /**
     * Guards setUserVisibleHint so the first-visible load happens once.
     */
    private boolean firstLoad = true;
    /**
     * The next page to request. A value of 1 means the reply replaces the list.
     */
    private int pageIndex = 1;
    private static final int REQUEST_CODE = 200;

    public static SaleOrderFragment newInstance(String orderType) {
        SaleOrderFragment fragment = new SaleOrderFragment();
        Bundle args = new Bundle();
        args.putString("type", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadOrders(final LoadType loadType) {
        // Trace: after page 1 loads, pageIndex is 2. A pull-up then asks for page 2 and, if that
        // page returns orders, leaves pageIndex at 3.
        pageIndex = loadType == LoadType.PULL_DOWN ? 1 : pageIndex;
        NetClient.requestNet((resultCode, response, from) -> {
            if (resultCode == ResultCode.SUCCESS && response.success) {
                SaleOrderRsp data = response.parseBody(SaleOrdersRequest.class);
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(false);
                    orderAdapter.setNewData(data.orders);
                    // On the first page, load-more is turned off when the rows do not fill the
                    // screen, so a short list does not trigger a pull-up.
                    orderAdapter.disableLoadMoreIfNotFullPage();
                } else {
                    if (data.orders.isEmpty()) {
                        // An empty page ends paging and returns before the increment, so pageIndex
                        // stays on the page that came back empty.
                        orderAdapter.loadMoreEnd();
                        return;
                    } else {
                        orderAdapter.addData(data.orders);
                        orderAdapter.loadMoreComplete();
                    }
                }
                pageIndex++;
            } else {
                // On failure both the load-more footer and the refresh spinner are reset, since
                // either kind of load may have failed. pageIndex is left as it was.
                orderAdapter.loadMoreFail();
                refreshLayout.setRefreshing(false);
                DialogUtils.showToast(context, response.message);
            }
        }, new SaleOrdersRequest(orderType, pageIndex));
    }


    private void initAdapter() {
        orderAdapter = new SaleOrderAdapter();
        orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        orderAdapter.setMode(0);
        orderAdapter.setType(orderType);
        orderAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(activity, OrderDetailActivity.class);
            intent.putExtra("orderId", orderAdapter.getData().get(position).id);
            // The position travels to the detail screen and back, which lets onActivityResult
            // remove the matching row.
            intent.putExtra("position", position);
            startActivityForResult(intent, REQUEST_CODE);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_divier));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
        orderAdapter.setOnLoadMoreListener(() -> loadOrders(LoadType.PULL_UP), recyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_CODE) {
            // A missing extra defaults to 0, which removes the first row.
            int position = data.getIntExtra("position", 0);
            orderAdapter.getData().remove(position);
            orderAdapter.notifyItemRemoved(position);
            // Rebinds the rows after the removed one, so rows that capture their position at bind
            // time get the shifted value.
            orderAdapter.notifyItemRangeChanged(position, orderAdapter.getData().size());
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Requires the arguments bundle set by newInstance. orderType feeds both the request and
        // the adapter's type.
        orderType = args.getString("type");
    }

    private void initRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(() -> loadOrders(LoadType.PULL_DOWN));
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_sale_order, null, false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sale_order_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.sale_order_recycler);
    }

    @Override
    protected void initViews() {
        // Arguments are read first because initAdapter passes orderType to the adapter.
        readArguments();
        initRefresh();
        initAdapter();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the "done" category and tabs not currently visible. Those rely on the
        // first-visible load in setUserVisibleHint or on pull-down.
        if (isAdded() && getUserVisibleHint() && !TextUtils.equals(orderType, "done")) {
            loadOrders(LoadType.PULL_DOWN);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requires the fragment to be added, so a hint set before attachment loads nothing and
        // leaves firstLoad true.
        if (isAdded() && isVisibleToUser) {
            if (firstLoad) {
                firstLoad = false;
                loadOrders(LoadType.PULL_DOWN);
            }
        }
    }
}
