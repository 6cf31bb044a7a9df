/*
 * Shows the seller's items currently on sale in a pull-to-refresh list and opens an edit screen
 * when one is tapped. The list is fetched again on every onResume and on each pull-down. Each
 * reply replaces the whole adapter data, so there is no paging. Views are found in inflateLayout,
 * then initViews wires the refresh listener and the adapter. The attached context and activity are
 * cached in onAttach and cleared in onDetach for use by callbacks and intents.
 */
package com.qualeza.sindex.biz.personal.sale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.biz.brandNew.sale.SaleEditActivity;
import com.qualeza.sindex.biz.second.sale.SecondSaleEditActivity;
import com.qualeza.sindex.model.personal.sale.InSaleBean;
import com.qualeza.sindex.model.personal.sale.InSaleRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.sale.InSaleListRequest;
import com.qualeza.sindex.utils.DialogUtils;

/**
 * 出售中
 */
public class InSaleFragment extends LoadingStateFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InSaleAdapter adapter;
    private Context context;
    private Activity activity;

    private void initAdapter() {
        adapter = new InSaleAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            InSaleBean bean = this.adapter.getData().get(position);
            // Status 2 means the buyer is paying, so editing is refused with an alert instead of
            // navigating.
            if (bean.status == 2) {
                DialogUtils.showAlertDialog(activity, "买家付款中，禁止编辑", "确定");
            } else {
                Intent intent = new Intent();
                // Kind 0 opens the new-item edit screen and kind 2 the second-hand one. Any other
                // kind returns without starting anything.
                switch (bean.kind) {
                    case 0:
                        intent.setClass(activity, SaleEditActivity.class);
                        break;
                    case 2:
                        intent.setClass(activity, SecondSaleEditActivity.class);
                        break;
                    default:
                        return;
                }
                // The edit screen receives the bean's request_ids under the key "requestIds".
                intent.putExtra("requestIds", bean.request_ids);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_divier));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        // The adapter shows this view while its data list is empty, for example before the first
        // reply or after an empty one.
        adapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
    }

    private void initRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this::loadData);
    }

    private void loadData() {
        NetClient.requestNet((resultCode, response, from) -> {
            // Stops the spinner on both success and failure, whether the load came from a
            // pull-down or from onResume.
            refreshLayout.setRefreshing(false);
            if (resultCode == ResultCode.SUCCESS && response.success) {
                InSaleRsp data = response.parseBody(InSaleListRequest.class);
                // setNewData swaps out all rows, so repeated loads never append duplicates.
                adapter.setNewData(data.requests);
            } else {
                DialogUtils.showToast(context, response.message);
            }
        }, new InSaleListRequest());
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_insale, null, false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.insale_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.insale_recycler);
    }


    @Override
    protected void initViews() {
        initRefresh();
        initAdapter();
    }

    /**
     * Left empty because loading is driven by onResume rather than by initData.
     */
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
        // Reloading on each resume lets the list show changes made while another screen was in
        // front.
        loadData();
    }
}
