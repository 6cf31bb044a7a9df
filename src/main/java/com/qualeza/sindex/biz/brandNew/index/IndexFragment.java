/*
 * Builds the home screen: a banner, a four-column hot-series grid, an optional publishing-tutorial
 * strip and a two-column product grid that loads more items as it scrolls. loadData fetches
 * IndexRequest and fills the banner, series and product adapters plus the tutorial URL, while
 * loadMore appends pages from AllNewMoreRequest to the product grid. The page field is state
 * shared by both paths: refresh resets it to 1, a successful index load sets it to 2, and each
 * non-empty load-more advances it. initViews must create the adapters before calling loadData,
 * because the response callback writes into them. The activity and context saved in onAttach serve
 * the click handlers and are cleared in onDetach.
 */
package com.qualeza.sindex.biz.brandNew.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.biz.banner.BannerAdapter;
import com.qualeza.sindex.biz.brandNew.category.CategoryActvity;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.biz.brandNew.search.SearchActivity;
import com.qualeza.sindex.model.brandNew.index.IndexLoadMoreRsp;
import com.qualeza.sindex.model.brandNew.index.IndexRsp;
import com.qualeza.sindex.model.brandNew.index.SeriesBean;
import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.LoadType;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.index.AllNewMoreRequest;
import com.qualeza.sindex.net.api.index.IndexRequest;
import com.peltatec.base.util.DisplayUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.view.BannerPagerView;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

public class IndexFragment extends LoadingStateFragment {

    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private BannerPagerView bannerView;
    private RecyclerView seriesRecycler;
    private FrameLayout tutorialLayout;
    private TextView tutorialDesc;
    private RecyclerView indexRecycler;

    private Activity activity;
    private Context context;
    private BannerAdapter bannerAdapter;
    private HotSeriesAdapter seriesAdapter;
    private IndexAdapter indexAdapter;
    /**
     * Set from the index response; updateTutorial hides the tutorial strip when it is null or
     * empty, and tapping the strip opens this URL.
     */
    private String howToPublishUrl;
    /**
     * Next page number loadMore will request; only a successful index load or a non-empty
     * load-more page changes it.
     */
    private int page = 1;

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_index, null);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.index_layout_refresh);
        appBarLayout = (AppBarLayout) findViewById(R.id.index_appbar);
        bannerView = (BannerPagerView) findViewById(R.id.index_banner);
        seriesRecycler = (RecyclerView) findViewById(R.id.index_series_recycler);
        tutorialLayout = (FrameLayout) findViewById(R.id.index_layout_tutorial);
        tutorialDesc = (TextView) findViewById(R.id.index_text_tutorial_desc);
        indexRecycler = (RecyclerView) findViewById(R.id.index_recycler);
    }

    @Override
    protected void initViews() {
        // The banner, series and product adapters are built here before loadData runs, since its
        // callback calls setBanners and setNewData on them.
        initBanner();
        initSeriesList();
        initIndexList();
        loadData(LoadType.FIRST_IN);
    }

    @Override
    protected void initData() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>) (layout, verticalOffset) -> {

            // A fully expanded app bar reports offset 0 and collapsing gives negative offsets, so
            // pull-to-refresh works only while the bar is fully open and cannot fire while
            // scrolled into the content.
            refreshLayout.setEnabled(verticalOffset >= 0);
        });
        tutorialLayout.setOnClickListener(v -> {
            IntentNavigator.openWeb(activity, howToPublishUrl, "发布攻略", false);
        });
        findViewById(R.id.index_image_sort).setOnClickListener(v -> {
            startActivity(new Intent(activity, CategoryActvity.class));
        });
        refreshLayout.setOnRefreshListener(() -> {
            // Reset before reloading so a later loadMore restarts from the page after the fresh
            // first page.
            page = 1;
            loadData(LoadType.PULL_DOWN);
        });
        findViewById(R.id.index_layout_search).setOnClickListener(v -> {
            MobclickAgent.onEvent(context, "home_search");
            startActivity(new Intent(activity, SearchActivity.class));
        });
    }


    private void loadData(LoadType loadType) {

        if (loadType == LoadType.FIRST_IN) {
            // The first load pairs this call with hideProgress in the callback, which runs on
            // every response, failed or not.
            showProgress();
        }
        //在首次加载进入时优先使用缓存，下拉刷新时忽略缓存

        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        NetClient.request((resultCode, response, dataFrom) -> {

            hideProgress();
            // Runs for every result, so a failed request does not leave the refresh spinner
            // turning.
            refreshLayout.setRefreshing(false);

            // Both the transport code and the body's success flag must pass; otherwise the current
            // lists and page stay as they were.
            if (resultCode == ResultCode.SUCCESS && response.success) {
                IndexRsp indexRsp = response.parseBody(IndexRequest.class);
                bannerAdapter.setBanners(indexRsp.getBanners());
                seriesAdapter.setNewData(indexRsp.getSeries());
                indexAdapter.setNewData(indexRsp.getShoes());
                howToPublishUrl = indexRsp.getHow_to_publish_url();
                updateTutorial();
                // Page 1 is this request (from the cache, then the network), so a success moves page
                // to 2 and the first loadMore asks for AllNewMoreRequest(2).
                page = 2;
            }
        }, cachePolicy, new IndexRequest());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Click handlers pass these fields to IntentNavigator and new Intents, so after detaching
        // they receive null.
        activity = null;
        context = null;
    }

    private void initBanner() {
        // Height is screen width × 134 / 343, multiplied first so integer division does not
        // collapse 134/343 to 0; a 1080 px wide screen gives 144720 / 343 = 421 px.
        bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenWidth() * 134 / 343));
        bannerAdapter = new BannerAdapter(context, bannerView);
        bannerView.setAdapter(bannerAdapter);
        // Banner pages auto-advance every 3000 ms.
        bannerView.setPlayDelay(3000);
        bannerView.setRefreshLayout(refreshLayout);
    }

    private void initIndexList() {
        indexAdapter = new IndexAdapter();
        indexAdapter.openLoadAnimation();
        indexAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The clicked position indexes the adapter's current data, which loadMore extends, so
            // later pages open their own products.
            IntentNavigator.openProductDetail(activity, indexAdapter.getData().get(position).id);
        });

        indexRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        indexRecycler.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(context, R.color.color_divider),
                1, 1));
        indexRecycler.setAdapter(indexAdapter);
        // The adapter calls loadMore when the product grid scrolls to its end.
        indexAdapter.setOnLoadMoreListener(this::loadMore, indexRecycler);
    }

    private void initSeriesList() {
        seriesAdapter = new HotSeriesAdapter();
        seriesAdapter.openLoadAnimation();
        seriesAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent();
            SeriesBean bean = seriesAdapter.getData().get(position);
            // A series with a null or empty id opens the category screen; any other series opens
            // the product list searched by its id, with its name as the search text.
            if (TextUtils.isEmpty(bean.series_id)) {
                intent.setClass(activity, CategoryActvity.class);
            } else {
                intent.setClass(activity, ProductListActivity.class);
                intent.putExtra("searchText", bean.series_name);
                intent.putExtra("searchType", ProductRspBean.SERIES_ID);
                intent.putExtra("searchId", bean.series_id);
            }
            startActivity(intent);
        });
        seriesRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        // Spacing of 10 dp is converted to pixels for the four-column grid.
        seriesRecycler.addItemDecoration(new GridSpacingDecoration(4,
                DisplayUtils.dp2px(10), false));
        seriesRecycler.setHasFixedSize(true);
        seriesRecycler.setAdapter(seriesAdapter);
    }

    private void updateTutorial() {
        if (TextUtils.isEmpty(howToPublishUrl)) {
            tutorialLayout.setVisibility(View.GONE);
        } else {
            tutorialLayout.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("如何正确发布出售\t· 手把手教你");
            //控制"如何正确发布出售"的样式
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The first ten characters are the eight-character title, the tab and the dot, which
            // the span above makes bold; from index 10 (the space after the dot) to the end the
            // text is set to 11 dp, since the true flag reads the size in dip.
            spannableString.setSpan(new AbsoluteSizeSpan(11, true), 10,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tutorialDesc.setText(spannableString);
        }
    }

    private void loadMore() {

        // Goes straight to the network, unlike the first index load, which may answer from cache.
        NetClient.requestNet((resultCode, response, dataFrom) -> {

            if (resultCode == ResultCode.SUCCESS && response.success) {
                IndexLoadMoreRsp loadMoreRsp = response.parseBody(AllNewMoreRequest.class);
                // An empty page tells the adapter there is no more data, and page is left
                // unchanged.
                if (loadMoreRsp.shoes.isEmpty()) {
                    indexAdapter.loadMoreEnd();
                } else {
                    indexAdapter.addData(loadMoreRsp.shoes);
                    indexAdapter.loadMoreComplete();
                    // Advanced only after items are added: after the index load sets page to 2, a
                    // successful load-more of page 2 moves it to 3.
                    page++;
                }
            } else {
                // page is not advanced on failure, so a retry asks for the same page again.
                indexAdapter.loadMoreFail();
            }
        }, new AllNewMoreRequest(page));
    }

    /**
     * Expanding the app bar makes the offset listener re-enable the refresh layout, then the
     * spinner is shown in code before an uncached reload.
     */
    public void refresh() {
        appBarLayout.setExpanded(true);
        refreshLayout.setRefreshing(true);
        // Only scrolls when the list has items.
        if (!indexAdapter.getData().isEmpty()) {
            indexRecycler.scrollToPosition(0);
        }
        page = 1;
        loadData(LoadType.PULL_DOWN);
    }
}
