/*
 * Shows a two-column grid of second-hand listings for one product and lets the user sort them by
 * price and filter them by size. initData reads the product id, builds the grid and sends the
 * request. This uses recyclerView, so initView must already have run. A successful response is
 * kept in productRsp, and its datas list goes straight to the adapter. The size popup is built on
 * the first tap once data has loaded, and a chosen size fills filteredDatas and shows it instead.
 * Each price tap flips sortOrder and re-sorts both lists in place.
 */
package com.qualeza.sindex.biz.second.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.secondHand.product.SecondProductBean;
import com.qualeza.sindex.model.secondHand.product.SecondProductRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.product.SecondHandSaleRequestsRequest;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.qualeza.sindex.view.dialog.filter.SizePopupWindow;
import com.peltatec.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecondActivity extends LoadingStateActivity {

    // data
    private List<SecondProductBean> filteredDatas = new ArrayList<>();
    private String productId;
    /**
     * Stays null until a request succeeds, and sorting, filtering and the size popup all do
     * nothing while it is null.
     */
    private SecondProductRsp productRsp;
    /**
     * Starts at 0 (lowest price first), so the first tap on the price filter switches to highest
     * price first.
     */
    private int sortOrder;

    // view
    private LinearLayout filterLayout;
    private ImageView priceImage;
    private TextView sizeText;
    private RecyclerView recyclerView;
    private SecondAdapter adapter;
    private SizePopupWindow sizeFilterDialog;

    private void initRecyclerView() {
        adapter = new SecondAdapter();
        adapter.openLoadAnimation();
        // Reads the id from adapter.getData(), so the position is looked up in whichever list is
        // shown, full or filtered.
        adapter.setOnItemClickListener((quickAdapter, view, position) ->
                IntentNavigator.openSecondDetail(this,
                        adapter.getData().get(position).id, 0));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(
                2, DisplayUtils.dp(10.0F), true));
        recyclerView.setAdapter(adapter);
        // Shown whenever the adapter list is empty, such as before the response arrives or when no
        // listing has the chosen size.
        adapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
    }

    private void readProductId() {
        productId = getIntent().getStringExtra("productId");
    }

    /**
     * Sorts productRsp.datas and the size-filtered list in place, so the list shown is sorted
     * whichever it is. sortOrder 0 puts the lowest price first and any other value puts the
     * highest first. Every price must be a plain integer string, because each comparison parses
     * both values with Integer.parseInt.
     */
    private void sortByPrice() {
        if (productRsp == null) return;
        Comparator<SecondProductBean> byPrice = (item1, item2) -> {
            if (sortOrder == 0) {
                return Integer.parseInt(item1.price) - Integer.parseInt(item2.price);
            } else {
                return Integer.parseInt(item2.price) - Integer.parseInt(item1.price);
            }
        };
        Collections.sort(productRsp.datas, byPrice);
        Collections.sort(filteredDatas, byPrice);
    }

    private void loadData() {
        NetClient.requestNet((resultCode, response, dataFrom) -> {
            // A failed request leaves productRsp null, so the grid stays empty and the filters
            // stay inert.
            if (resultCode == ResultCode.SUCCESS && response.success) {
                productRsp = response.parseBody(SecondHandSaleRequestsRequest.class);
                // The adapter is handed productRsp.datas itself, not a copy, so sortByPrice
                // sorting that list in place reorders what is shown.
                adapter.setNewData(productRsp.datas);
            }

        }, new SecondHandSaleRequestsRequest(productId));
    }

    private void filterBySize(String size) {
        if (productRsp == null) return;

        // Clearing first stops a second size choice from adding to the first one's results.
        filteredDatas.clear();
        // Copies in the order of datas, so a list that is already sorted stays sorted after
        // filtering.
        for (int i = 0; i < productRsp.datas.size(); i++) {
            SecondProductBean productBean = productRsp.datas.get(i);
            // TextUtils.equals also treats two null sizes as equal.
            if (TextUtils.equals(productBean.size, size)) {
                filteredDatas.add(productBean);
            }
        }
        adapter.setNewData(filteredDatas);
    }

    @Override
    protected void initView() {
        filterLayout = findViewById(R.id.second_filter_layout);
        priceImage = findViewById(R.id.second_hand_filter_image_price);
        sizeText = findViewById(R.id.second_filter_text_size);
        recyclerView = findViewById(R.id.second_hand_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_hand);
    }

    @Override
    protected void initData() {
        readProductId();
        setActionBarTitle("二手信息");
        initRecyclerView();
        loadData();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.second_hand_filter_layout_price).setOnClickListener(v -> {
            switch (sortOrder) {
                case 0:
                    priceImage.setImageResource(R.drawable.icon_updown_down_selected);
                    sortOrder = 1;
                    break;
                case 1:
                    priceImage.setImageResource(R.drawable.icon_updown_up_selected);
                    sortOrder = 0;
                    break;
            }
            // Sorting happens in place on the loaded and the filtered list, so notifyDataSetChanged
            // is enough to redraw the one shown. The adapter is not handed a new list.
            sortByPrice();
            adapter.notifyDataSetChanged();
        });

        findViewById(R.id.second_hand_filter_layout_size).setOnClickListener(v -> {
            // The popup is created once, so its size list comes from the first loaded response.
            if (sizeFilterDialog == null) {
                // the size list comes with the loaded data
                if (productRsp == null) return;
                sizeFilterDialog = new SizePopupWindow(this);
                sizeFilterDialog.setAnchor(filterLayout);
                sizeFilterDialog.setSizes(productRsp.sizes);
                sizeFilterDialog.setListener((index, value) -> {
                    sizeText.setText(value);
                    // Shows the filtered list. After this, sorting and item clicks act on
                    // filteredDatas.
                    filterBySize(value);
                });
                sizeFilterDialog.refresh();
            }
            sizeFilterDialog.showAtAnchor();
        });
    }
}
