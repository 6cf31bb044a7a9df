/*
 * Lists the user's saved addresses, adds new ones through EditAddressActivity and deletes them
 * from a swipe menu. Each onResume calls loadAddresses, which fetches the list from the network
 * only and replaces the adapter data. Tapping a row's delete button calls deleteAddress with that
 * row's adapter position. The delete request carries the id of the item at that position, and on
 * success the same position is removed locally. The empty and error layouts from
 * LoadingStateActivity are switched after each load or delete, so at most one of them shows.
 */
package com.qualeza.sindex.biz.personal.address.manager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.personal.address.edit.EditAddressActivity;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.address.AddressListRequest;
import com.qualeza.sindex.net.account.address.DeleteAddressRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.peltatec.base.util.DisplayUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class AddressManagerActivity extends LoadingStateActivity {

  private SwipeMenuRecyclerView recyclerView;
  private ManagerAddressAdapter adapter;

  @Override protected void initView() {
    initViews();
    recyclerView = findViewById(R.id.address_manager_recycler);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_manager);
  }

  @Override protected void onResume() {
    super.onResume();
    // Reloading on every resume makes addresses added or edited in EditAddressActivity appear when
    // the user comes back.
    loadAddresses();
  }

  @Override protected void initData() {
    initTitle();
    initRecyclerView();
  }

  @Override protected void initListeners() {
    findViewById(R.id.address_manager_btn_add).setOnClickListener(
        v -> startActivity(new Intent(this, EditAddressActivity.class)));
    findViewById(R.id.btn_refresh).setOnClickListener(v -> loadAddresses());
  }

  /**
   * Uses recyclerView, so it must run after initView has assigned it.
   */
  private void initRecyclerView() {
    adapter = new ManagerAddressAdapter();
    adapter.openLoadAnimation();

    // Every row gets the same single delete button on its right side, whatever its view type.
    recyclerView.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, viewType) -> {
      SwipeMenuItem deleteItem = new SwipeMenuItem(this) // 各种文字和图标属性设置
          .setWidth(DisplayUtils.dp2px(80.0F))    // 宽度
          .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setText("删除").setTextColor(Color.WHITE)
          .setBackgroundColor(Color.parseColor("#FF3A30"));
      swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧。
    });

    recyclerView.setSwipeMenuItemClickListener(menuBridge -> {// RecyclerView的Item的Menu点击监听。
      menuBridge.closeMenu();
      int adapterPosition = menuBridge.getAdapterPosition();
      // The position is taken when the button is clicked, and deleteAddress uses it both to read
      // the id and to remove the row.
      deleteAddress(adapterPosition);
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(adapter);
  }

  private void loadAddresses() {
    showProgress();
    hideErrorLayout();
    AddressListRequest request = new AddressListRequest();
    NetClient.request((code, response, dataFrom) -> {
      hideProgress();
      // Success needs both the transport result code and the server's success flag. Anything else
      // is treated as an error and shows the server message.
      if (code == ResultCode.SUCCESS && response.success) {
        List<AddressBean> addressList = response.parseBody(AddressListRequest.class);
        adapter.setNewData(addressList);
        // Checks the adapter's data after setNewData rather than the response list, so the empty
        // layout follows what is actually displayed.
        if (adapter.getData().isEmpty()) {
          showEmptyLayout();
        } else {
          hideEmptyLayout();
        }
      } else {
        // Hiding the empty layout first keeps it from showing together with the error layout.
        hideEmptyLayout();
        showErrorLayout();
        DialogUtils.showToast(this, response.message);
      }
    }, CachePolicy.ONLY_NET, request);
  }

  private void initTitle() {
    setActionBarTitle("地址管理");
  }

  private void deleteAddress(int adapterPosition) {
    showProgress();
    // The id is read from the adapter when the request is built, before it is sent. The server
    // message is toasted on success and on failure alike.
    NetClient.requestNet((code, response, dataFrom) -> {
      hideProgress();
      DialogUtils.showToast(this, response.message);
      if (code == ResultCode.SUCCESS && response.success) {
        adapter.getData().remove(adapterPosition);
        // If more than one item remains, only the removed row is animated out. Otherwise the whole
        // list is redrawn. For example, deleting index 1 of 3 leaves 2 and calls
        // notifyItemRemoved(1), while deleting from 2 leaves 1 and calls notifyDataSetChanged.
        if (adapter.getData().size() > 1) {
          adapter.notifyItemRemoved(adapterPosition);
        } else {
          adapter.notifyDataSetChanged();
        }

        if (adapter.getData().isEmpty()) {
          showEmptyLayout();
        } else {
          hideEmptyLayout();
        }
      }
    }, new DeleteAddressRequest(adapter.getData().get(adapterPosition).id));
  }
}
