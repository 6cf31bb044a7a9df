/*
 * Binds each address to an item_address_manager row showing name, default marker, phone, street
 * and region, and makes the edit icon open EditAddressActivity with that address attached.
 */
package com.qualeza.sindex.biz.personal.address.manager;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.biz.personal.address.edit.EditAddressActivity;
import com.qualeza.sindex.model.personal.address.AddressBean;

public class ManagerAddressAdapter extends BaseItemDraggableAdapter<AddressBean, BaseViewHolder> {

  public ManagerAddressAdapter() {
    // Starts with no data; AddressManagerActivity supplies the list through setNewData.
    super(R.layout.item_address_manager, null);
  }

  @Override protected void convert(BaseViewHolder helper, AddressBean item) {
    // The region line joins province, city and district with no separator. The default marker is
    // shown only when is_default is true.
    helper.setText(R.id.item_address_manager_text_name, item.receiver_name)
        .setVisible(R.id.item_address_manager_text_default, item.is_default)
        .setText(R.id.item_address_manager_text_phone, item.cellphone)
        .setText(R.id.item_address_manager_text_address, item.address)
        .setText(R.id.item_address_manager_text_province, item.province + item.city + item.district);
    // The listener is set again on every bind, so a recycled row always edits the address it
    // currently shows.
    helper.getView(R.id.item_address_manager_image_edit).setOnClickListener((View v) -> {
      Intent intent = new Intent(mContext, EditAddressActivity.class);
      // The whole AddressBean goes into the intent under "address", which needs it to be
      // Serializable or Parcelable for this putExtra overload.
      intent.putExtra("address", item);
      mContext.startActivity(intent);
    });
  }
}
