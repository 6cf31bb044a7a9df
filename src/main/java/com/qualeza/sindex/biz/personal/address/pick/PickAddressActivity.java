/*
 * Lets the user choose one saved address and hands it back to the caller as an activity result.
 * Each onResume fetches the address list from the network only into PickAddressAdapter. A row tap
 * packs the chosen address into a result intent and finishes the activity. The error layout's
 * retry opens AddressManagerActivity instead of reloading, and the reload on resume then shows any
 * changes made there.
 */
package com.qualeza.sindex.biz.personal.address.pick;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.personal.address.manager.AddressManagerActivity;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.address.AddressListRequest;
import com.qualeza.sindex.utils.DialogUtils;

import java.util.List;

public class PickAddressActivity extends LoadingStateActivity {

  private RecyclerView recyclerView;
  private PickAddressAdapter adapter;

  @Override protected void initView() {
    initViews();
    recyclerView = findViewById(R.id.address_pick_recycler);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_pick);
  }

  @Override protected void onResume() {
    super.onResume();
    loadAddresses();
  }

  @Override protected void initData() {
    initTitle();
    initRecyclerView();
  }

  @Override protected void initListeners() {

  }

  private void initRecyclerView() {
    adapter = new PickAddressAdapter();
    adapter.openLoadAnimation();
    adapter.setOnItemClickListener((adapter1, view, position) -> {
      AddressBean item = adapter.getData().get(position);
      Intent intent = new Intent();
      intent.putExtra("name", item.receiver_name);
      // The result address is province, city, district and street joined with no separator.
      intent.putExtra("address", item.province + item.city + item.district + item.address);
      intent.putExtra("phone", item.cellphone);
      // Concatenating with "" turns the id into a String, so the caller must read it with
      // getStringExtra.
      intent.putExtra("id", "" + item.id);
      // The caller receives RESULT_OK and these extras in onActivityResult once finish closes this
      // screen.
      setResult(RESULT_OK, intent);
      finish();
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(adapter);
    // The adapter shows this layout itself whenever its data is empty, so loadAddresses does not
    // switch any empty layout.
    adapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
  }

  private void loadAddresses() {
    showProgress();
    hideErrorLayout();
    AddressListRequest request = new AddressListRequest();
    NetClient.request((code, response, dataFrom) -> {
      hideProgress();
      if (code == ResultCode.SUCCESS && response.success) {
        List<AddressBean> addressList = response.parseBody(AddressListRequest.class);
        adapter.setNewData(addressList);
      } else {
        // On failure the adapter keeps whatever list it had before. Only the error layout and a
        // toast appear.
        showErrorLayout();
        DialogUtils.showToast(this, response.message);
      }
    }, CachePolicy.ONLY_NET, request);
  }

  private void initTitle() {
    setActionBarTitle("选择收货地址");
    showColoredMessage("管理");
  }

  /**
   * Retry leads to the management screen, where addresses can be added, rather than repeating the
   * request.
   */
  @Override protected void onErrorRetry() {
    Intent intent = new Intent(this, AddressManagerActivity.class);
    startActivity(intent);
  }
}
