/*
 * Shows one product header and a two-column grid of second-hand listings for the product named by
 * the "productId" intent extra. initData runs its steps in a fixed order. The id is read first
 * because both the sell button and the network request use it. The grid adapter is built before
 * the request so the response callback has an adapter to fill. Tapping a listing opens its detail
 * screen, and the action-bar button opens the sale form for the same id.
 */
package com.qualeza.sindex.biz.second.tide;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.second.product.SecondAdapter;
import com.qualeza.sindex.biz.second.sale.SecondSaleActivity;
import com.qualeza.sindex.model.brandNew.product.ProductShoeBean;
import com.qualeza.sindex.model.secondHand.product.SecondProductBean;
import com.qualeza.sindex.model.secondHand.product.SecondProductRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.product.SecondHandSaleRequestsRequest;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;

public class TideActivity extends LoadingStateActivity {

    /**
     * Created in initRecycler. loadProduct's callback writes into it, so it must exist before any
     * response arrives.
     */
    private SecondAdapter adapter;

    private ImageView titleImage;
    private TextView titleText;
    private RecyclerView recycler;

    /**
     * Null when the launching intent has no "productId" extra; it is then passed unchanged to the
     * request and to the sale form.
     */
    private String productId;

    /**
     * Needs recycler to be already found by initView. The empty layout is shown while the adapter
     * holds no rows, which includes the time before the response lands.
     */
    private void initRecycler() {
        adapter = new SecondAdapter();
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // position indexes the adapter's current data list, so it maps to a listing from the
            // most recent setNewData.
            SecondProductBean secondProductBean =
                    adapter.getData().get(position);
            IntentNavigator.openSecondDetail(this, secondProductBean.id, 1);
        });
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.addItemDecoration(new GridSpacingDecoration(2, DisplayUtils.dp2px(15f), true));
        recycler.setAdapter(adapter);
        adapter.setEmptyView(R.layout.free_app_empty_layout, recycler);
    }


    private void readProductId() {
        productId = getIntent().getStringExtra("productId");
    }

    /**
     * The header and list are updated only when the transport result is SUCCESS and the body flags
     * success. Any other outcome leaves the screen as it was, with no retry.
     */
    private void loadProduct() {
        NetClient.requestNet((resultCode, response, dataFrom) -> {
            if (resultCode == ResultCode.SUCCESS && response.success) {
                SecondProductRsp secondProductRsp = response.parseBody(SecondHandSaleRequestsRequest.class);
                showShoe(secondProductRsp.shoe);
                adapter.setNewData(secondProductRsp.datas);
            }
        }, new SecondHandSaleRequestsRequest(productId));
    }

    private void initSellButton() {
        actionBar.setRightButton("我要出售", getResources().getColor(R.color.colorAccent),
                view -> {
                    // The product id travels under the "skuId" key, with saleType fixed at 1.
                    Intent intent = new Intent(this, SecondSaleActivity.class);
                    intent.putExtra("skuId", productId);
                    intent.putExtra("saleType", 1);
                    startActivity(intent);
                });
    }

    private void showShoe(ProductShoeBean productShoeBean) {
        titleText.setText(productShoeBean.name);
        // The placeholder drawable stays in the header image until the loaded image replaces it.
        GlideApp.with(this)
                .load(productShoeBean.image_url)
                .placeholder(R.drawable.image_default_bg).into(titleImage);
    }

    @Override
    protected void initView() {
        titleImage = findViewById(R.id.tide_image);
        titleText = findViewById(R.id.tide_text_title);
        recycler = findViewById(R.id.tide_recycler);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tide);
    }

    @Override
    protected void initData() {
        readProductId();
        initSellButton();
        initRecycler();
        loadProduct();
    }
}
