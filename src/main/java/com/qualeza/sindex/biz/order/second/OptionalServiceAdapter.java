/*
 * Lists optional services in two row styles, chosen by each bean's viewType. Check rows write the
 * checkbox state back into the bean's isCheck and then tell ServiceCheckListener, which is how
 * SecondCommitActivity keeps its running total. Text rows only show a name and a price label with
 * larger digits. The adapter starts empty, and data arrives through setNewData.
 */
package com.qualeza.sindex.biz.order.second;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.order.submit.ServicesBean;

public class OptionalServiceAdapter extends BaseQuickAdapter<ServicesBean, BaseViewHolder> {

    /**
     * Told after isCheck has been updated, so the receiver can read the new state from the bean it
     * gets.
     */
    private ServiceCheckListener listener;

    public OptionalServiceAdapter() {
        // No data at construction; the owner fills the list later with setNewData.
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<ServicesBean>() {
            @Override
            protected int getItemType(ServicesBean servicesBean) {
                // viewType must already be set on each bean; SecondCommitActivity sets every
                // service to TYPE_CHECK before handing the list over.
                return servicesBean.viewType;
            }
        });
        getMultiTypeDelegate().registerItemType(ServicesBean.TYPE_CHECK, R.layout.item_optional_service_check)
                .registerItemType(ServicesBean.TYPE_TEXT, R.layout.item_optional_service_text);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServicesBean item) {
        switch (helper.getItemViewType()) {
            case ServicesBean.TYPE_CHECK:
                helper.setText(R.id.item_service_text_name, item.name);
                helper.setText(R.id.item_service_text_price, item.formated_desc);
                CheckBox check = helper.getView(R.id.item_service_cb);
                // A reused row drops the listener of the item it showed before, then shows this
                // item's stored state.
                check.setOnCheckedChangeListener(null);
                // setChecked runs while no listener is attached, so binding a row never fires a
                // callback. The listener only reacts to later taps.
                check.setChecked(item.isCheck);
                check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.isCheck = isChecked;
                    if (listener != null) {
                        listener.onServiceChecked(item);
                    }
                });
                break;
            case ServicesBean.TYPE_TEXT:
                helper.setText(R.id.item_service_text_name, item.name);
                // The formatted price gets a 17dp span from index 1 to the end, so only the first
                // character keeps the layout's text size. The formatted string must not be empty.
                SpannableString spannableString = new SpannableString(mContext.getString(R.string.unit_price, item.price + ""));
                spannableString.setSpan(new AbsoluteSizeSpan(17, true), 1
                        , spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.item_service_text_price, spannableString);
                break;
        }
    }

    public void setServiceCheckListener(ServiceCheckListener listener) {
        this.listener = listener;
    }

    public interface ServiceCheckListener {
        void onServiceChecked(ServicesBean servicesBean);
    }
}
