/*
 * Shows the user's trade records as a paged list that starts loading only when its page first
 * becomes visible. Each loadData call requests page pageIndex. A successful first page replaces
 * the adapter's data and later pages are appended. pageIndex advances only after a non-empty
 * success, so a failed or empty request leaves it on the same page. Reaching the end of the list
 * calls loadData again through the adapter's load-more listener.
 */
package com.qualeza.sindex.biz.personal.trade;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.trade.TradeRecordsRequest;
import com.qualeza.sindex.utils.DialogUtils;

import java.util.List;

/**
 * Description: 交易列表
 */

public class TradeListFragment extends LoadingStateFragment {
    private RecyclerView recyclerView;
    private TradeAdapter adapter;
    /**
     * One-based number of the next page to request; it is read when the request object is built,
     * before the callback runs.
     */
    private int pageIndex = 1;

    /**
     * Ensures the visibility hint triggers loadData at most once.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_trade_record, null, false);
        recyclerView = (RecyclerView) findViewById(R.id.trade_record_recycler);
    }

    @Override
    protected void initViews() {
        initRecycler();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps the load from running before the fragment is attached; in that case
        // isFirstLoad stays true and the load waits for the next visible hint.
        if (isAdded() && isVisibleToUser && isFirstLoad) {
            isFirstLoad = false;
            loadData();
        }
    }

    private void initRecycler() {
        adapter = new TradeAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(this::loadData, recyclerView);
        adapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
    }

    private void loadData() {
        NetClient.requestNet((code, response, from) -> {
            if (code == ResultCode.SUCCESS && response.success) {
                List beans = response.parseBody(TradeRecordsRequest.class);
                if (pageIndex == 1) {
                    adapter.setNewData(beans);
                    // Turns off load-more when the first page does not fill the screen, so a short
                    // list does not at once ask for page 2.
                    adapter.disableLoadMoreIfNotFullPage();
                } else {
                    // An empty later page marks the end of the records; returning here skips the
                    // pageIndex increment.
                    if (beans.isEmpty()) {
                        adapter.loadMoreEnd();
                        return;
                    }
                    adapter.addData(beans);
                    adapter.loadMoreComplete();
                }
                pageIndex++;
            } else {
                // pageIndex is unchanged, so a load-more retry asks for the same page again.
                adapter.loadMoreFail();
                DialogUtils.showToast(getContext(), response.message);
            }
        }, new TradeRecordsRequest(pageIndex));
    }
}
