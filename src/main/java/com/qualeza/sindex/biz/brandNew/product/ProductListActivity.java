/*
 * Lists products matching a keyword, series or brand search passed in the intent, in a two-column
 * grid that loads more pages as the user scrolls. Every load goes through loadProducts, which
 * sends the search field, sortOrder and page. A page-1 response replaces the list, later pages are
 * appended, and page advances after each response that carries data. The integrated, price and
 * time tabs reset page to 1, set sortOrder and reload, while selectTab keeps the tab highlight and
 * arrows in step. Opening the screen also adds the search text to the search history.
 */
package com.qualeza.sindex.biz.brandNew.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.brandNew.index.IndexAdapter;
import com.qualeza.sindex.biz.brandNew.search.SearchActivity;
import com.qualeza.sindex.model.brandNew.product.ItemSkuBean;
import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.model.search.SearchHistoryBean;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.product.ProductListRequest;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.ResourceRouter;
import com.qualeza.sindex.utils.ToastUtils;
import com.easemob.easeui.glide.GlideApp;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public class ProductListActivity extends LoadingStateActivity {
    private TextView resultText;

    private TextView integratedTab;
    private TextView priceTab;
    private ImageView priceArrow;
    private TextView timeTab;
    private ImageView timeArrow;

    private ImageView adImage;

    private RecyclerView resultRecycler;
    private IndexAdapter resultAdapter;

    private String searchText;
    /**
     * Read from "searchType" and defaulting to KEYWORD; it picks which request field loadProducts
     * fills.
     */
    private int searchType;
    /**
     * Series or brand id; a keyword search does not use it.
     */
    private String searchId;

    // 0 = unsorted, 1 = ascending, 2 = descending
    private int timeSort;
    private int priceSort;
    /**
     * The last successful list response; the ad click handler reads its ad_data.
     */
    private ProductRspBean response;
    /**
     * Sort parameter sent with each request; empty means the integrated order.
     */
    private String sortOrder;
    /**
     * Next page to request; reset to 1 on each tab tap and advanced after each response with data.
     */
    private int page = 1;

    @Override
    protected void initView() {
        resultText = findViewById(R.id.search_result_text);

        integratedTab = findViewById(R.id.search_result_text_integrated);
        priceTab = findViewById(R.id.search_filter_text_price);
        priceArrow = findViewById(R.id.search_filter_image_price);
        timeTab = findViewById(R.id.search_filter_text_time);
        timeArrow = findViewById(R.id.search_filter_image_time);

        adImage = findViewById(R.id.search_result_image_ad);

        resultRecycler = findViewById(R.id.search_result_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithActionBar(R.layout.activity_product, false);
    }

    @Override
    protected void initData() {
        readIntentExtras();
        initResultList();
        initPage();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.search_result_image_back).setOnClickListener(v -> finish());

        adImage.setOnClickListener(v -> ResourceRouter.openResource(this, response.ad_data));

        resultText.setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        });

        integratedTab.setOnClickListener(v -> {
            page = 1;
            // The integrated order sends an empty sort. timeSort and priceSort keep their values,
            // so a later tap on a sort tab continues its cycle: if time was ascending, the next
            // time tap sorts descending.
            sortOrder = "";
            selectTab(integratedTab);
            loadProducts();
        });

        findViewById(R.id.search_filter_layout_time).setOnClickListener(v -> {
            page = 1;
            selectTab(timeTab);

            // Cycles 0 → 1 → 2 → 1 → 2 and never returns to 0, so the first tap sorts ascending
            // and each later tap flips the direction.
            switch (this.timeSort) {
                case 0:
                    this.timeSort = 1;
                    timeArrow.setImageResource(R.drawable.icon_updown_up_selected);

                    sortOrder = "time_asc";
                    break;
                case 1:
                    this.timeSort = 2;
                    timeArrow.setImageResource(R.drawable.icon_updown_down_selected);

                    sortOrder = "time_desc";
                    break;
                case 2:
                    this.timeSort = 1;
                    timeArrow.setImageResource(R.drawable.icon_updown_up_selected);

                    sortOrder = "time_asc";
                    break;
            }

            loadProducts();
        });
        findViewById(R.id.search_filter_layout_price).setOnClickListener(v -> {
            page = 1;
            selectTab(priceTab);

            // Same cycle as the time sort, using price_asc and price_desc.
            switch (this.priceSort) {
                case 0:
                    this.priceSort = 1;
                    priceArrow.setImageResource(R.drawable.icon_updown_up_selected);

                    sortOrder = "price_asc";
                    break;
                case 1:
                    this.priceSort = 2;
                    priceArrow.setImageResource(R.drawable.icon_updown_down_selected);

                    sortOrder = "price_desc";
                    break;
                case 2:
                    this.priceSort = 1;
                    priceArrow.setImageResource(R.drawable.icon_updown_up_selected);

                    sortOrder = "price_asc";
                    break;
            }

            loadProducts();
        });
    }

    /**
     * The first load asks for page 1 in the integrated order.
     */
    private void initPage() {
        resultText.setText(searchText);

        sortOrder = "";
        selectTab(integratedTab);
        loadProducts();

        saveSearchHistory();
    }

    private void saveSearchHistory() {
        SearchHistoryBean history = new SearchHistoryBean();
        history.name = searchText;
        SearchHistoryBean.addHistory(history);
    }

    private void readIntentExtras() {
        searchText = getIntent().getStringExtra("searchText");
        searchType = getIntent().getIntExtra("searchType", ProductRspBean.KEYWORD);
        searchId = getIntent().getStringExtra("searchId");
    }

    private void initResultList() {
        resultAdapter = new IndexAdapter();
        resultAdapter.openLoadAnimation();
        resultAdapter.setOnItemClickListener((adapter, view, position) -> {
            ItemSkuBean item = resultAdapter.getData().get(position);
            IntentNavigator.openProductDetail(this, item.id);
        });

        resultRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        int color = ContextCompat.getColor(this, R.color.color_divider);
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(color, 1, 1);
        resultRecycler.addItemDecoration(itemDecoration);
        resultRecycler.setAdapter(resultAdapter);

        resultAdapter.setOnLoadMoreListener(() -> {
            // The next page is fetched only once at least 9 items are shown, so a search returning
            // 6 results ends load-more at once.
            if (resultAdapter.getData().size() >= 9) {
                loadProducts();
            } else {
                resultAdapter.loadMoreEnd();
            }
        }, resultRecycler);

        resultAdapter.setEmptyView(R.layout.free_app_empty_layout, resultRecycler);
    }

    private void loadProducts() {
        showProgress();

        ProductListRequest api = new ProductListRequest();
        // 0 = keyword search, 1 = series, 2 = brand
        switch (searchType) {
            // Only the field matching searchType is set; any other type leaves keyword, series and
            // brand all unset.
            case ProductRspBean.KEYWORD:
                api.keyword = searchText;
                break;
            case ProductRspBean.SERIES_ID:
                api.seriesId = searchId;
                break;
            case ProductRspBean.BRAND_ID:
                api.brandId = searchId;
                break;
        }
        api.sort = sortOrder;
        api.page = page;

        NetClient.requestNet((code, rsp, from) -> {
            hideProgress();

            if (code == ResultCode.SUCCESS && rsp.success) {
                response = rsp.parseBody(ProductListRequest.class);

                List<ItemSkuBean> data = response.datas;
                if (data != null) {
                    // Page 1 replaces the list, which is how a tab tap clears the earlier results.
                    if (page == 1) {
                        resultAdapter.setNewData(data);
                    } else {
                        if (!data.isEmpty()) {
                            resultAdapter.addData(response.datas);
                            resultAdapter.loadMoreComplete();
                        } else {
                            // Returns before page++ and the ad update, so the page number stays
                            // where it was.
                            resultAdapter.loadMoreEnd();
                            return;
                        }
                    }
                    // Advanced only when datas is non-null: after page 1 succeeds, the next
                    // load-more asks for page 2.
                    page++;
                }

                GlideApp.with(this).load(response.ad_data != null ? response.ad_data.getImage() : "").into(adImage);
                adImage.setVisibility(response.ad_data != null ? View.VISIBLE : View.GONE);
            } else {
                // page is left unchanged, so the next load-more asks for the same page again.
                resultAdapter.loadMoreFail();

                ToastUtils.showToast(rsp.message);
            }
        }, api);
    }

    /**
     * Highlights only the given tab and resets the other sort arrows to the default icon; the
     * click handler then sets the chosen sort tab's own arrow. Choosing integrated resets both
     * arrows.
     */
    private void selectTab(TextView tab) {
        integratedTab.setSelected(tab == integratedTab);
        if (tab == integratedTab) {
            priceArrow.setImageResource(R.drawable.icon_updown_default);
            timeArrow.setImageResource(R.drawable.icon_updown_default);
        }
        priceTab.setSelected(tab == priceTab);
        if (tab == priceTab) {
            timeArrow.setImageResource(R.drawable.icon_updown_default);
        }
        timeTab.setSelected(tab == timeTab);
        if (tab == timeTab) {
            priceArrow.setImageResource(R.drawable.icon_updown_default);
        }
    }
}
