/*
 * Binds each address to an item_address_pick row: name, default marker, phone, street line and
 * region joined from province, city and district.
 */
package com.qualeza.sindex.biz.personal.address.pick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.personal.address.AddressBean;

public class PickAddressAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {

  public PickAddressAdapter() {
    super(R.layout.item_address_pick, null);
  }

  @Override protected void convert(BaseViewHolder helper, AddressBean item) {
    helper.setText(R.id.item_address_pick_text_name, item.receiver_name)
        .setVisible(R.id.item_address_pick_text_default, item.is_default)
        .setText(R.id.item_address_pick_text_phone, item.cellphone)
        .setText(R.id.item_address_pick_text_address, item.receiver_address)
        .setText(R.id.item_address_pick_text_province, item.province + item.city + item.district);
  }

}
