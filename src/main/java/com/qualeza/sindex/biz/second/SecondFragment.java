/*
 * Builds the second-hand home screen: a banner, brand and recommendation rows, tide rows, and a
 * two-column product list with hot, price, time and size filters. inflateLayout finds the views,
 * initViews gives each recycler its adapter and click handler, and initData wires the tabs and
 * refresh, so both later steps need inflateLayout to have run first. loadHome fills every section
 * and the list's first page from one response, while loadList reloads or extends only the list.
 * Both share sortKey, sizeKey and pageNumber, which the tab handlers change before calling
 * loadList.
 */
package com.qualeza.sindex.biz.second;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateFragment;
import com.qualeza.sindex.biz.banner.BannerAdapter;
import com.qualeza.sindex.biz.brandNew.category.CategoryActvity;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.biz.brandNew.search.SearchActivity;
import com.qualeza.sindex.biz.second.product.SecondAdapter;
import com.qualeza.sindex.biz.second.tide.TideActivity;
import com.qualeza.sindex.model.secondHand.index.BrandBean;
import com.qualeza.sindex.model.secondHand.index.RecommendBean;
import com.qualeza.sindex.model.secondHand.index.SecondHandRsp;
import com.qualeza.sindex.model.secondHand.index.SecondLoadMoreRsp;
import com.qualeza.sindex.model.secondHand.product.SecondProductBean;
import com.qualeza.sindex.model.secondHand.product.SizesBean;
import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.LoadType;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.index.SecondHandRequest;
import com.qualeza.sindex.net.api.index.SecondHandRequestsRequest;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.view.BannerPagerView;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.qualeza.sindex.view.decoration.LinearSpacingDecoration;
import com.qualeza.sindex.view.dialog.filter.SizeFilterDialog;
import com.peltatec.base.util.DisplayUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * Description: 二手首页
 */

public class SecondFragment extends LoadingStateFragment {
    /**
     * Views found in inflateLayout. Every later method uses them without null checks.
     */
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout refreshLayout;
    private BannerPagerView bannerPager;
    private FrameLayout tutorialLayout;
    private TextView tutorialText;
    private RecyclerView brandsRecycler;
    private RecyclerView shoeRecycler;
    private RecyclerView tideBrandRecycler;
    private RecyclerView tideShoeRecycler;

    private TextView hotText;
    private TextView priceText;
    private ImageView priceImage;
    private TextView timeText;
    private ImageView timeImage;
    private TextView sizeText;
    private RecyclerView filterRecycler;

    /**
     * One adapter per section, created in initViews. loadHome replaces the data of all six, and
     * loadList only that of secondAdapter.
     */
    private BannerAdapter bannerAdapter;
    private BrandsAdapter brandsAdapter;
    private RecommendShoeAdapter recommendAdapter;
    private BrandsAdapter tideBrandsAdapter;
    private RecommendShoeAdapter tideRecommendAdapter;
    private SecondAdapter secondAdapter;

    /**
     * Size choices from the last successful home response. They are read only when the size dialog
     * is first created.
     */
    private List<SizesBean> sizes;
    private String howToPublishUrl;
    /**
     * Built on the first size-tab click and reused, so its size list is the one held at that
     * moment.
     */
    private SizeFilterDialog filterDialog;

    /**
     * firstIn guards the one-time home load. Empty sortKey and sizeKey are the state the hot tab
     * resets to. pageNumber is the next list page to request.
     */
    private boolean firstIn = true;
    /** Set while a home load is on its way: opening the tab starts its refresh and the first load together. */
    private boolean loadingHome;
    /**
     * Holds one of price_desc, price_asc, publish_desc or publish_asc, or empty for the hot order.
     * The price and time handlers toggle on its current value.
     */
    private String sortKey = "";
    private String sizeKey = "";
    /**
     * Set to 2 by a successful home load and raised by one after each successful list load.
     */
    private int pageNumber = 1;

    /**
     * Set in onAttach and cleared in onDetach, so both are null while the fragment is detached.
     */
    private Context context;
    private Activity activity;

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_second_hand, null);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.second_hand_layout_refresh);
        appBarLayout = (AppBarLayout) findViewById(R.id.second_appbar);
        bannerPager = (BannerPagerView) findViewById(R.id.second_hand_banner);
        tutorialLayout = (FrameLayout) findViewById(R.id.second_hand_layout_tutorial);
        tutorialText = (TextView) findViewById(R.id.second_hand_text_tutorial_desc);
        brandsRecycler = (RecyclerView) findViewById(R.id.second_hand_brands_recycler);
        shoeRecycler = (RecyclerView) findViewById(R.id.second_hand_shoe_recycler);
        tideBrandRecycler = (RecyclerView) findViewById(R.id.second_hand_tide_brand_recycler);
        tideShoeRecycler = (RecyclerView) findViewById(R.id.second_hand_tide_shoe_recycler);

        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.second_hand_layout_filter);
        hotText = (TextView) findViewById(R.id.second_hand_text_hot);
        priceText = (TextView) findViewById(R.id.second_hand_text_price);
        priceImage = (ImageView) findViewById(R.id.second_hand_image_price);
        timeText = (TextView) findViewById(R.id.second_hand_text_time);
        timeImage = (ImageView) findViewById(R.id.second_hand_image_time);
        sizeText = (TextView) findViewById(R.id.second_hand_text_size);
        filterRecycler = (RecyclerView) findViewById(R.id.second_hand_filter_recycler);
    }

    @Override
    protected void initViews() {
        // Each init touches only its own recycler and adapter, so their order is free. All of them
        // must run before the first load, whose callback uses every adapter.
        initBanner();
        initBrands();
        initRecommend();
        initTideBrands();
        initTideRecommend();
        initSecondAdapter();
    }

    @Override
    protected void initData() {
        // howToPublishUrl is read at click time, so the latest home response applies.
        // updateTutorial hides this layout when it is empty.
        tutorialLayout.setOnClickListener(v -> IntentNavigator.openWeb(activity, howToPublishUrl, "发布攻略", false));

        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh reloads the whole home screen, including the list, starting from
            // page 1.
            pageNumber = 1;
            // If another home load is already running, loadHome ignores this call, and that load's
            // callback still clears the spinner the pull started.
            loadHome(LoadType.PULL_DOWN);
        });
        // Refresh is enabled only at offset 0, when the app bar is fully expanded, and stays
        // disabled while the bar is partly collapsed.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> refreshLayout.setEnabled(verticalOffset >= 0));

        // 跳转分类页
        findViewById(R.id.second_hand_image_sort).setOnClickListener(v -> startActivity(new Intent(activity, CategoryActvity.class)));
        // 跳转搜索
        findViewById(R.id.second_hand_layout_search).setOnClickListener(v -> startActivity(new Intent(activity, SearchActivity.class)));

        // The hot tab starts selected, matching the empty sortKey.
        selectFilter(hotText);
        hotText.setOnClickListener(v -> {
            // Hot clears both the sort order and the size filter.
            sortKey = "";
            sizeKey = "";
            // Jumps to the top, because page 1 will replace the list contents.
            filterRecycler.scrollToPosition(0);
            selectFilter(hotText);
            loadList(LoadType.PULL_DOWN);
        });
        findViewById(R.id.second_hand_layout_price).setOnClickListener(v -> {
            // selectFilter runs before the arrow is set: it resets the time arrow and leaves the
            // price arrow for the branch below to point.
            selectFilter(priceText);
            filterRecycler.scrollToPosition(0);
            // The first click, or a switch from another sort, gives price_desc. Later clicks
            // alternate, and the arrow icon tracks the direction.
            if (sortKey.equals("price_desc")) {
                sortKey = "price_asc";
                priceImage.setImageResource(R.drawable.icon_updown_up_selected);
            } else {
                sortKey = "price_desc";
                priceImage.setImageResource(R.drawable.icon_updown_down_selected);
            }
            loadList(LoadType.PULL_DOWN);
        });
        // Example: with sortKey price_asc, a time click gives publish_desc, a down arrow and a
        // default price arrow. A second click gives publish_asc.
        findViewById(R.id.second_hand_layout_time).setOnClickListener(v -> {
            selectFilter(timeText);
            filterRecycler.scrollToPosition(0);
            // Same toggle as price: publish_desc first, then alternating.
            if (sortKey.equals("publish_desc")) {
                sortKey = "publish_asc";
                timeImage.setImageResource(R.drawable.icon_updown_up_selected);
            } else {
                sortKey = "publish_desc";
                timeImage.setImageResource(R.drawable.icon_updown_down_selected);
            }
            loadList(LoadType.PULL_DOWN);
        });
        findViewById(R.id.second_hand_layout_size).setOnClickListener(v -> {
            // Created once on first open. Sizes are passed only here, so later home loads do not
            // change the dialog's list.
            if (filterDialog == null) {
                filterDialog = new SizeFilterDialog(activity);
                filterDialog.setSizes(sizes);
                filterDialog.setListener((sizeId, sizeTitle) -> {
                    sizeText.setText(sizeTitle);
                    // A size choice keeps the current sortKey and restarts the list at page 1.
                    this.sizeKey = sizeId;
                    loadList(LoadType.PULL_DOWN);
                });
                filterDialog.validate();
            }
            // Shown on every click, the first one included, after the one-time setup.
            filterDialog.show();
        });
    }

    private void initBanner() {
        // Height keeps a 343:134 width-to-height ratio. Multiplying first avoids integer
        // truncation, for example 1080 * 134 / 343 = 421px.
        int bannerHeight = DisplayUtils.getScreenWidth() * 134 / 343;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerPager.setLayoutParams(layoutParams);
        bannerAdapter = new BannerAdapter(context, bannerPager);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setPlayDelay(3000);
        bannerPager.setRefreshLayout(refreshLayout);
    }

    /**
     * 品牌
     */
    private void initBrands() {
        brandsAdapter = new BrandsAdapter();
        brandsAdapter.openLoadAnimation();
        // position indexes the adapter's current data. The list activity receives the brand's id,
        // its name and BRAND_ID as the search type.
        brandsAdapter.setOnItemClickListener((adapter, view, position) -> {
            BrandBean bean = brandsAdapter.getData().get(position);
            Intent intent = new Intent(activity, ProductListActivity.class);
            intent.putExtra("searchId", bean.id);
            intent.putExtra("searchText", bean.name);
            intent.putExtra("searchType", ProductRspBean.BRAND_ID);
            startActivity(intent);
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brandsRecycler.setLayoutManager(manager);
        brandsRecycler.addItemDecoration(new LinearSpacingDecoration(context, 5));
        // Content changes do not resize this recycler, so adapter updates skip a relayout of its
        // parent.
        brandsRecycler.setHasFixedSize(true);
        brandsRecycler.setAdapter(brandsAdapter);
    }

    /**
     * 推荐
     */
    private void initRecommend() {
        recommendAdapter = new RecommendShoeAdapter();
        recommendAdapter.openLoadAnimation();
        // Opens the detail of the recommended request with a last argument of 0, where the tide
        // rows pass 1.
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> {
            RecommendBean bean = recommendAdapter.getData().get(position);
            IntentNavigator.openSecondDetail(activity, bean.sale_request_id, 0);
        });

        // Two columns, spaced 15dp converted to pixels for the decoration.
        shoeRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        shoeRecycler.addItemDecoration(new GridSpacingDecoration(2, DisplayUtils.dp2px(15f), false));
        shoeRecycler.setHasFixedSize(true);
        shoeRecycler.setAdapter(recommendAdapter);
    }

    /**
     * 潮牌
     */
    private void initTideBrands() {
        tideBrandsAdapter = new BrandsAdapter();
        tideBrandsAdapter.openLoadAnimation();
        // Tide brands open TideActivity with the brand id as productId, where the main brand row
        // opens a brand search instead.
        tideBrandsAdapter.setOnItemClickListener((adapter, view, position) -> {
            BrandBean bean = tideBrandsAdapter.getData().get(position);
            Intent intent = new Intent(activity, TideActivity.class);
            intent.putExtra("productId", bean.id);
            startActivity(intent);
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tideBrandRecycler.setLayoutManager(manager);
        tideBrandRecycler.addItemDecoration(new LinearSpacingDecoration(context, 5));
        tideBrandRecycler.setHasFixedSize(true);
        tideBrandRecycler.setAdapter(tideBrandsAdapter);
    }

    /**
     * 潮牌推荐
     */
    private void initTideRecommend() {
        tideRecommendAdapter = new RecommendShoeAdapter();
        tideRecommendAdapter.openLoadAnimation();
        tideRecommendAdapter.setOnItemClickListener((adapter, view, position) -> {
            RecommendBean bean = tideRecommendAdapter.getData().get(position);
            // Same detail call as the main recommendations, but with a last argument of 1 instead
            // of 0.
            IntentNavigator.openSecondDetail(activity, bean.sale_request_id, 1);
        });

        tideShoeRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        tideShoeRecycler.addItemDecoration(new GridSpacingDecoration(2, DisplayUtils.dp2px(15f), false));
        tideShoeRecycler.setHasFixedSize(true);
        tideShoeRecycler.setAdapter(tideRecommendAdapter);
    }

    /**
     * 二手列表
     */
    private void initSecondAdapter() {
        secondAdapter = new SecondAdapter();
        secondAdapter.openLoadAnimation();
        secondAdapter.setOnItemClickListener((adapter, view, position) -> {
            // List items pass their own id field rather than sale_request_id, with a last argument
            // of 0.
            SecondProductBean item = secondAdapter.getData().get(position);
            IntentNavigator.openSecondDetail(activity, item.id, 0);
        });
        filterRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        filterRecycler.addItemDecoration(new GridSpacingDecoration(2, DisplayUtils.dp2px(15f), false));
        filterRecycler.setAdapter(secondAdapter);
        // Load-more requests PULL_UP, which keeps pageNumber at the next page.
        secondAdapter.setOnLoadMoreListener(() -> loadList(LoadType.PULL_UP), filterRecycler);
        // Shown while the adapter holds no items, for example after a filter returns an empty
        // first page.
        secondAdapter.setEmptyView(R.layout.free_app_empty_layout, filterRecycler);
    }

    /**
     * Marks exactly one filter tab selected and resets the arrows of the unchosen sort tabs, so
     * only the active sort shows a direction.
     */
    private void selectFilter(TextView text) {
        hotText.setSelected(text == hotText);
        priceText.setSelected(text == priceText);
        // The chosen sort tab's arrow is left alone here because its click handler sets the
        // direction right after.
        if (text != priceText) {
            priceImage.setImageResource(R.drawable.icon_updown_default);
        }
        timeText.setSelected(text == timeText);
        if (text != timeText) {
            timeImage.setImageResource(R.drawable.icon_updown_default);
        }
        sizeText.setSelected(text == sizeText);
    }

    /**
     * Brings the screen back to its top, shows the spinner and reloads the home data from the
     * network.
     */
    public void refresh() {
        // Expanding the bar brings the offset back to 0, which the offset listener turns into an
        // enabled refresh layout.
        appBarLayout.setExpanded(true);
        // The spinner is started by hand because this path has no pull gesture. The loadHome
        // callback hides it.
        refreshLayout.setRefreshing(true);
        // The list goes to its top too, since a successful load replaces it with the first page.
        filterRecycler.scrollToPosition(0);
        loadHome(LoadType.PULL_DOWN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Read after super.onAttach, once the host is set. The click handlers use it as the Intent
        // context and the dialog's owner.
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both references stops this fragment from holding on to a host it no longer
        // belongs to.
        this.context = null;
        this.activity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Home data loads lazily, once, the first time this page becomes visible after being
        // attached.
        if (isAdded() && isVisibleToUser && firstIn) {
            firstIn = false;
            loadHome(LoadType.FIRST_IN);
        }
    }

    /**
     * 加载首页
     */
    private void loadHome(LoadType loadType) {
        // A second call while one is running returns at once, so refresh() and a pull during a
        // load share one request.
        if (loadingHome) {
            return;
        }
        loadingHome = true;
        if (loadType == LoadType.FIRST_IN) {
            // Only the first load shows the full-page progress. Refreshes show the pull spinner
            // instead.
            showProgress();
        }
        // Only the first load may use the cache. Refreshes go to the network only.
        CachePolicy policy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        NetClient.request((code, response, from) -> {
            // Runs on every response, success or not, so the refresh spinner stops on failure too.
            hideProgress();
            refreshLayout.setRefreshing(false);
            loadingHome = false;
            // Both the result code and the body's success flag must pass. Otherwise every section
            // keeps its old data and pageNumber is unchanged.
            if (code == ResultCode.SUCCESS && response.success) {
                SecondHandRsp data = response.parseBody(SecondHandRequest.class);
                bannerAdapter.setBanners(data.banners);
                brandsAdapter.setNewData(data.brands);
                recommendAdapter.setNewData(data.recommend_requests);
                tideBrandsAdapter.setNewData(data.fashion_shoes);
                tideRecommendAdapter.setNewData(data.recommend_fashion_requests);
                // The home response also replaces the second-hand list shown below with its first
                // page, so load-more goes on from page 2.
                secondAdapter.setNewData(data.requests);
                pageNumber = 2;

                // The new sizes reach the dialog only if it has not been built yet.
                // howToPublishUrl takes effect at the next tutorial click.
                this.sizes = data.sizes;
                this.howToPublishUrl = data.how_to_publish_url;
                updateTutorial();
            }
        }, policy, new SecondHandRequest());
    }

    private void updateTutorial() {
        // A null or empty url hides the row, since TextUtils.isEmpty treats both the same.
        if (TextUtils.isEmpty(howToPublishUrl)) {
            tutorialLayout.setVisibility(View.GONE);
        } else {
            tutorialLayout.setVisibility(View.VISIBLE);
            String title = getString(R.string.index_release_strategy);
            SpannableString span = new SpannableString(title);
            // The first 10 characters are bold and the rest 11dp, so index_release_strategy must
            // be at least 10 characters long or setSpan throws.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(11, true), 10, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tutorialText.setText(span);
        }
    }

    /**
     * 加载列表
     */
    private void loadList(LoadType loadType) {
        // PULL_DOWN restarts at page 1, and PULL_UP keeps the page counter.
        pageNumber = loadType == LoadType.PULL_DOWN ? 1 : pageNumber;
        // Example: a price tap sets page 1. Success shows page 1 and sets pageNumber to 2.
        // Scrolling to the end asks for page 2, appends it and sets 3. If page 3 comes back empty,
        // nothing is added, pageNumber becomes 4 and load-more ends.
        NetClient.requestNet((code, response, from) -> {
            if (code == ResultCode.SUCCESS && response.success) {
                SecondLoadMoreRsp data = response.parseBody(SecondHandRequestsRequest.class);
                // Page 1 replaces the list, so a new sort or size never mixes with old items.
                // Later pages append and close the running load-more step.
                if (pageNumber == 1) {
                    secondAdapter.setNewData(data.requests);
                } else {
                    secondAdapter.addData(data.requests);
                    secondAdapter.loadMoreComplete();
                }
                // pageNumber advances even for an empty page. An empty result, page 1 included,
                // ends load-more.
                pageNumber++;
                if (data.requests.isEmpty()) {
                    secondAdapter.loadMoreEnd();
                }
            } else {
                // A failure leaves pageNumber unchanged, so a retry fetches the same page.
                secondAdapter.loadMoreFail();
            }
        }, new SecondHandRequestsRequest(sortKey, sizeKey, pageNumber));
    }
}
