/*
 * Shows the user's withdrawal records as a paged list, loading the first page as soon as its views
 * are built rather than waiting for visibility. loadData requests page pageIndex and reads the
 * rows from the datas field of the parsed response. It replaces the list with the first page and
 * appends later ones. The adapter's load-more listener calls loadData again for each further page.
 */
package com.qualeza.sindex.biz.personal.trade;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.model.personal.trade.WithdrawRecordRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.trade.WithdrawRecordsRequest;
import com.qualeza.sindex.utils.ToastUtils;

/**
 * Description: 提现记录
 */

public class WithdrawRecordFragment extends LoadingStateFragment {
    private RecyclerView recyclerView;
    private WithdrawAdapter adapter;
    /**
     * Next page to request, starting at 1 and advancing only after a successful, non-empty page.
     */
    private int pageIndex = 1;

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_trade_record, null, false);
        recyclerView = (RecyclerView) findViewById(R.id.trade_record_recycler);
    }

    @Override
    protected void initViews() {
        initRecycler();
        // initRecycler must come first, since the request callback writes into the adapter it
        // creates.
        loadData();
    }

    @Override
    protected void initData() {

    }

    private void initRecycler() {
        adapter = new WithdrawAdapter();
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
                WithdrawRecordRsp data = response.parseBody(WithdrawRecordsRequest.class);
                if (pageIndex == 1) {
                    adapter.setNewData(data.datas);
                    // Disables load-more if the first page does not fill the screen.
                    adapter.disableLoadMoreIfNotFullPage();
                } else {
                    // An empty later page ends load-more and returns before pageIndex is
                    // incremented.
                    if (data.datas.isEmpty()) {
                        adapter.loadMoreEnd();
                        return;
                    }
                    adapter.addData(data.datas);
                    adapter.loadMoreComplete();
                }
                pageIndex++;
            } else {
                // pageIndex stays put, so a retry re-requests the page that failed.
                adapter.loadMoreFail();
                ToastUtils.showToast(response.message);
            }
        }, new WithdrawRecordsRequest(pageIndex));
    }
}
