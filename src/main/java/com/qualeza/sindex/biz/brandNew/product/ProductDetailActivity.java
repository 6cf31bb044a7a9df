/*
 * Shows one product, loaded by the id passed in the intent as "productId", and lets a signed-in
 * user collect sizes, set price reminders, sell or buy. initData sets up the banner and lists and
 * then calls loadDetail, which stores the response in detail. bindDetail then fills the page with
 * it and bindDrawer fills the side drawer, after which the user's collected sizes are marked in
 * the drawer. Most actions do nothing until detail has loaded, and the notice, sell and size
 * dialogs are each built once and then reused. A sign-in event sets a flag that onResume consumes
 * to reload the collected sizes.
 */
package com.qualeza.sindex.biz.brandNew.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.brandNew.index.IndexAdapter;
import com.qualeza.sindex.biz.banner.ImageBannerAdapter;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.biz.second.product.SecondActivity;
import com.qualeza.sindex.c.UnusedHolder;
import com.qualeza.sindex.model.brandNew.product.ItemSkuBean;
import com.qualeza.sindex.model.brandNew.product.ProductDetailRsp;
import com.qualeza.sindex.model.brandNew.product.RelatedSecondBean;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.collection.CollectionIds;
import com.qualeza.sindex.net.api.collection.SizeCollectRequest;
import com.qualeza.sindex.net.api.collection.UserCollectionsRequest;
import com.qualeza.sindex.net.api.notice.SizeNoticeRequest;
import com.qualeza.sindex.net.product.ProductDetailRequest;
import com.qualeza.sindex.net.product.SkuBuyPricesRequest;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.ResourceRouter;
import com.qualeza.sindex.utils.ShareHelper;
import com.qualeza.sindex.utils.ToastUtils;
import com.qualeza.sindex.view.BannerHintView;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.qualeza.sindex.view.decoration.LinearSpacingDecoration;
import com.qualeza.sindex.view.dialog.SaleTypeDialog;
import com.qualeza.sindex.view.dialog.notice.PriceReminderDialog;
import com.qualeza.sindex.view.dialog.size.SizePickDialog;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;

public class ProductDetailActivity extends LoadingStateActivity {
    private DrawerLayout drawerLayout;
    private ImageButton collectionButton;

    private RollPagerView bannerView;

    private TextView nameText;
    private TextView priceText;
    private TextView weihuaMarkText;
    private ImageView adImage;
    private TextView codeText;
    private TextView timeText;

    private TextView recentlyBuyText;

    private RecyclerView buyRecycler;

    private RecyclerView recommendRecycler;

    private TextView relatedSecondText;
    private RecyclerView secondRecycler;

    private LinearLayout drawerContent;
    private ImageView drawerImage;
    private TextView drawerNameText;
    private RecyclerView drawerRecycler;

    private ImageBannerAdapter bannerAdapter;
    private RecentlyAdapter recentlyAdapter;
    private IndexAdapter recommendAdapter;
    private RelatedSecondAdapter relatedSecondAdapter;
    private DrawerCollectionAdapter drawerCollectionAdapter;

    private PriceReminderDialog noticeDialog;
    private SizePickDialog sizeDialog;
    private SaleTypeDialog sellDialog;

    private String productId;
    /**
     * Set by onSignedIn and cleared by onResume, so the collected sizes reload once on the next
     * resume after a sign-in.
     */
    private boolean pendingCollectionCheck;

    /**
     * Null until loadDetail gets a successful response; the detail == null checks in the click
     * handlers below return early until then.
     */
    private ProductDetailRsp detail;

    @Override
    protected void initView() {
        drawerLayout = findViewById(R.id.product_detail_layout_drawer);
        collectionButton = findViewById(R.id.product_detail_image_collection);

        bannerView = findViewById(R.id.product_detail_banner);

        nameText = findViewById(R.id.product_detail_name);
        priceText = findViewById(R.id.product_detail_price);
        weihuaMarkText = findViewById(R.id.weflower_text);
        adImage = findViewById(R.id.mImageAd);
        codeText = findViewById(R.id.product_detail_code);
        timeText = findViewById(R.id.product_detail_time);

        recentlyBuyText = findViewById(R.id.product_detail_recently_buy);

        buyRecycler = findViewById(R.id.product_detail_buy_recycler);

        recommendRecycler = findViewById(R.id.product_detail_recommend_recycler);

        relatedSecondText = findViewById(R.id.product_detail_text_related_second);
        secondRecycler = findViewById(R.id.product_detail_second_recycler);

        drawerContent = findViewById(R.id.product_detail_drawer_layout);
        drawerImage = findViewById(R.id.product_detail_drawer_image_product);
        drawerNameText = findViewById(R.id.product_detail_drawer_text_name);
        drawerRecycler = findViewById(R.id.product_detail_drawer_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithActionBar(R.layout.activity_product_detail, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the EventBus.getDefault().register(this) call at the end of initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingCollectionCheck) {
            // Cleared before the request so later resumes do not reload again unless another
            // sign-in sets it.
            pendingCollectionCheck = false;

            loadCollectionState();
        }
    }

    /** A sign-in (LoginActivity posts this) makes the return to this screen reload the collected sizes. */
    @Subscriber
    private void onSignedIn(UnusedHolder signedIn) {
        pendingCollectionCheck = true;
    }

    @Override
    protected void initData() {
        // Order matters: productId must be read before loadDetail builds its request, and the
        // banner and list adapters must exist before the response is bound into them.
        readProductId();
        initBanner();
        initDrawerLock();
        initDrawerRecycler();
        initRecentlyList();
        initRecommendList();
        initSecondList();
        loadDetail();
        EventBus.getDefault().register(this);
    }

    private void bindDetail() {
        // When the response has no ad, the next step hides this view instead of showing an ad
        // image.
        GlideApp.with(this).load(detail.ad != null ? detail.ad.getImage() : "").into(adImage);
        adImage.setVisibility(detail.ad != null ? View.VISIBLE : View.GONE);

        bannerAdapter.setImages(detail.shoe.images);

        nameText.setText(detail.shoe.name);
        // The price string must parse as a number, because Float.parseFloat throws on null or
        // non-numeric text. A positive price is shown as sent and zero or below shows "--": "899"
        // shows 899, and "0" shows "--".
        priceText.setText(getString(R.string.unit_price, Float.parseFloat(detail.shoe.price) > 0.0F ? detail.shoe.price : "--"));
        weihuaMarkText.setText(detail.shoe.weihua_mark);
        // The mark is shown only when it is non-empty.
        weihuaMarkText.setVisibility(!TextUtils.isEmpty(detail.shoe.weihua_mark) ? View.VISIBLE : View.GONE);
        codeText.setText(detail.shoe.code);
        timeText.setText(detail.shoe.launch_date);

        recentlyBuyText.setText(getString(R.string.product_recently_buy, detail.deal_count));
        recentlyAdapter.setNewData(detail.deal_datas);

        recommendAdapter.setNewData(detail.related_shoes);

        // The related-second header shows only when the list has at least one entry; it is also
        // the link to that product's second-hand listings.
        relatedSecondText.setVisibility(detail.second_hand_sale_requests != null && !detail.second_hand_sale_requests.isEmpty() ? View.VISIBLE : View.GONE);
        relatedSecondAdapter.setNewData(detail.second_hand_sale_requests);
    }

    private void bindDrawer() {
        GlideApp.with(this).load(detail.shoe.image_url)
                .placeholder(R.drawable.image_default_bg).into(drawerImage);
        drawerNameText.setText(detail.shoe.name);

        // parseSizes gives the drawer its own size objects, separate from the list handed to the
        // notice dialog, so isChecked flags set here stay within the drawer.
        drawerCollectionAdapter.setNewData(parseSizes());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.product_detail_image_back).setOnClickListener(v -> finish());
        // Signed-out users go to the login screen. Signed-in users open the collection drawer,
        // which initDrawerLock keeps locked closed so it cannot be swiped open.
        collectionButton.setOnClickListener(v -> {
            if (User.isLogin()) {
                if (!drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.openDrawer(drawerContent);
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        });
        // Sends the sizes checked in the drawer.
        findViewById(R.id.product_detail_drawer_btn).setOnClickListener(v -> submitSelectedSizes());
        findViewById(R.id.product_detail_image_notice).setOnClickListener(v -> {
            if (detail == null) {
                return;
            }

            if (!User.isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }

            // Built on the first tap from the detail values of that moment and reused afterwards;
            // its listener calls submitNotice with the chosen size id and price.
            if (noticeDialog == null) {
                noticeDialog = new PriceReminderDialog(this);
                noticeDialog.setImageUrl(detail.shoe.image_url);
                noticeDialog.setProductName(detail.shoe.name);
                noticeDialog.setPrice(detail.shoe.price);
                noticeDialog.setSizeData(parseSizes());
                noticeDialog.setListener(this::submitNotice);
                noticeDialog.validate();
            }
            noticeDialog.show();
        });
        findViewById(R.id.product_detail_image_share).setOnClickListener(v -> {
            if (detail == null) return;

            ShareHelper.share(this, detail.share_data);
        });
        adImage.setOnClickListener(v -> ResourceRouter.openResource(this, detail.ad));
        findViewById(R.id.product_detail_all_buy).setOnClickListener(v -> {
            Intent intent = new Intent(ProductDetailActivity.this, RecentlyBuyActivity.class);
            // Passes the id this screen was opened with, not the one inside detail.
            intent.putExtra("productId", productId);
            startActivity(intent);
        });
        findViewById(R.id.product_detail_text_related).setOnClickListener(v -> {
            if (detail != null && detail.related_all != null) {
                Intent intent = new Intent(ProductDetailActivity.this, ProductListActivity.class);
                intent.putExtra("searchText", detail.related_all.name);
                intent.putExtra("searchId", detail.related_all.id);
                // 1 searches by series, 2 by the other related kind
                intent.putExtra("searchType", TextUtils.equals(detail.related_all.type, "series")
                        ? ProductRspBean.SERIES_ID : ProductRspBean.BRAND_ID);
                startActivity(intent);
            }
        });
        relatedSecondText.setOnClickListener(v -> {
            Intent intent = new Intent(ProductDetailActivity.this, SecondActivity.class);
            // Uses the id from the loaded product, unlike the buy-list link above, which passes
            // productId.
            intent.putExtra("productId", detail.shoe.id);
            startActivity(intent);
        });
        findViewById(R.id.product_detail_btn_sell).setOnClickListener(v -> {
            if (detail == null) {
                return;
            }

            if (!User.isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }

            // Built once with the product id from the first tap and reused on later taps.
            if (sellDialog == null) {
                sellDialog = new SaleTypeDialog(this);
                sellDialog.setSkuId(detail.shoe.id);
                sellDialog.validate();
            }
            sellDialog.show();
        });
        findViewById(R.id.product_detail_btn_buy).setOnClickListener(v -> {
            if (detail == null) {
                return;
            }

            // The first tap fetches size prices and builds the dialog in loadSizeDialog, and later
            // taps reuse it. If that request fails, sizeDialog stays null, so the next tap tries
            // again.
            if (sizeDialog == null) {
                loadSizeDialog();
            } else {
                sizeDialog.show();
            }
        });
    }

    private void initBanner() {
        bannerAdapter = new ImageBannerAdapter(this, bannerView);
        bannerView.setAdapter(bannerAdapter);

        // Banner height keeps a 750:500 ratio to the screen width using integer arithmetic: a 1080
        // px wide screen gives 1080 * 500 / 750 = 720 px.
        int w = 750;
        int h = 500;
        int width = DisplayUtils.getScreenWidth();
        int height = width * h / w;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        bannerView.setLayoutParams(params);
        bannerView.setPlayDelay(3000);
        bannerView.setHintView(new BannerHintView(this));
    }

    private void initDrawerLock() {
        // While locked closed the drawer cannot be swiped open. The listener unlocks it while open
        // so it can be swiped shut, and locks it again once it closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
    }

    private void initDrawerRecycler() {
        drawerCollectionAdapter = new DrawerCollectionAdapter();
        drawerCollectionAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);

        drawerRecycler.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier));
        drawerRecycler.addItemDecoration(itemDecoration);
        drawerRecycler.setAdapter(drawerCollectionAdapter);
    }

    private void initRecentlyList() {
        recentlyAdapter = new RecentlyAdapter();
        recentlyAdapter.openLoadAnimation();

        buyRecycler.setLayoutManager(new LinearLayoutManager(this));
        buyRecycler.addItemDecoration(new LinearSpacingDecoration(this, 5));
        buyRecycler.setAdapter(recentlyAdapter);
    }

    private void initRecommendList() {
        recommendAdapter = new IndexAdapter();
        recommendAdapter.openLoadAnimation();
        // Tapping a recommended product opens another detail screen for that item's id.
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> {
            ItemSkuBean item = recommendAdapter.getData().get(position);
            IntentNavigator.openProductDetail(this, item.id);
        });

        recommendRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        int color = ContextCompat.getColor(this, R.color.color_divider);
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(color, 1, 1);
        recommendRecycler.addItemDecoration(itemDecoration);
        recommendRecycler.setAdapter(recommendAdapter);
    }

    private void initSecondList() {
        relatedSecondAdapter = new RelatedSecondAdapter();
        relatedSecondAdapter.openLoadAnimation();
        relatedSecondAdapter.setOnItemClickListener((adapter, view, position) -> {
            RelatedSecondBean item = relatedSecondAdapter.getData().get(position);
            IntentNavigator.openSecondDetail(this, item.id, 0);
        });

        secondRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        // The 20 dp gap is converted to pixels for the two-column grid decoration.
        int spacing = DisplayUtils.dp2px(20.0F);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(2, spacing, false);
        secondRecycler.addItemDecoration(itemDecoration);
        secondRecycler.setAdapter(relatedSecondAdapter);
    }

    private void readProductId() {
        productId = getIntent().getStringExtra("productId");
    }

    /**
     * Marks the drawer sizes the user has already collected. Only sizes already in the adapter can
     * match, so this depends on bindDrawer having run. It only sets isChecked to true and never
     * clears it, and nothing is refreshed when the request fails or the id list is null or empty.
     */
    private void loadCollectionState() {
        UserCollectionsRequest api = new UserCollectionsRequest(productId);
        NetClient.requestNet((code, rsp, from) -> {
            if (code == ResultCode.SUCCESS && rsp.success) {
                CollectionIds data = rsp.parseBody(UserCollectionsRequest.class);
                if (data.ids != null && !data.ids.isEmpty()) {
                    List<SkuSizeBean> sizes = drawerCollectionAdapter.getData();
                    for (SkuSizeBean size : sizes) {
                        for (Integer id : data.ids) {
                            // Stops at the first matching id for each size, so the scan costs at
                            // most sizes × ids comparisons.
                            if (id == size.id) {
                                size.isChecked = true;
                                break;
                            }
                        }
                    }
                    drawerCollectionAdapter.notifyDataSetChanged();
                }
            }
        }, api);
    }

    private void loadDetail() {
        // The progress indicator covers the request and is hidden first thing in the callback,
        // whatever the outcome.
        showProgress();

        ProductDetailRequest api = new ProductDetailRequest(productId);
        NetClient.requestNet((code, rsp, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && rsp.success) {
                detail = rsp.parseBody(ProductDetailRequest.class);
                bindDetail();
                bindDrawer();
                // Collected sizes are fetched only for signed-in users, and only after bindDrawer
                // has filled the drawer.
                if (User.isLogin()) {
                    loadCollectionState();
                }
            } else {
                // Without a server message a fixed fallback text is shown and the screen closes;
                // when the server sends a message, the screen stays open.
                ToastUtils.showToast(TextUtils.isEmpty(rsp.message) ? "请求异常" : rsp.message);
                if (TextUtils.isEmpty(rsp.message)) {
                    finish();
                }
            }
        }, api);
    }

    /**
     * After the request returns, the server's message is shown and the drawer closes whatever the
     * outcome.
     */
    private void submitSelectedSizes() {
        // Checked sizes as "id,price" entries joined by "&"
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < drawerCollectionAdapter.getData().size(); i++) {
            SkuSizeBean item = drawerCollectionAdapter.getData().get(i);
            if (item.isChecked) {
                sb.append(item.id);
                sb.append(",");
                // The "--" placeholder price is sent as 0.
                sb.append(TextUtils.equals(item.price, "--") ? "0" : item.price);
                // A checked entry is followed by "&" unless it sits at the last index of the whole
                // list. With ids 3 (price "899") and 7 (price "--") checked at indexes 0 and 2 of
                // three, the result is "3,899&7,0". With nothing checked the string is empty.
                if (i < drawerCollectionAdapter.getData().size() - 1) {
                    sb.append("&");
                }
            }
        }

        SizeCollectRequest api = new SizeCollectRequest(productId, sb.toString());
        NetClient.requestNet((code, rsp, from) -> {
            ToastUtils.showToast(rsp.message);
            drawerLayout.closeDrawer(drawerContent);
        }, api);
    }

    /**
     * Fetches per-size buy prices, then builds the size dialog from them and from the loaded
     * product's image, price, code and second-hand count, calling build before show. On failure
     * only the progress indicator is hidden.
     */
    private void loadSizeDialog() {
        showProgress();

        SkuBuyPricesRequest api = new SkuBuyPricesRequest(productId);
        NetClient.requestNet((code, rsp, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && rsp.success) {
                List data = rsp.parseBody(SkuBuyPricesRequest.class);
                sizeDialog = new SizePickDialog(this);
                sizeDialog.setSizeData(data);
                sizeDialog.setProductId(productId);
                sizeDialog.setImageUrl(detail.shoe.image_url);
                sizeDialog.setPrice(detail.shoe.price);
                sizeDialog.setCode(detail.shoe.code);
                sizeDialog.setSecondHandCount(detail.second_hand_count);
                sizeDialog.setShowLeka(detail.shoe.support_ixlelor);
                sizeDialog.build();
                sizeDialog.show();
            }
        }, api);
    }

    /**
     * Called through the notice dialog's listener; the toast shows the server's message on success
     * and on failure alike.
     */
    private void submitNotice(int sizeDealId, String price) {
        SizeNoticeRequest api = new SizeNoticeRequest(productId, sizeDealId, price);
        NetClient.requestNet((code, rsp, from) -> {
            ToastUtils.showToast(rsp.message);
        }, api);
    }

    /**
     * Round-trips sale_prices through Gson JSON to get a List of SkuSizeBean. Each call creates
     * new objects, so callers can change them, for example isChecked, without affecting each
     * other. It needs detail to be loaded.
     */
    private List<SkuSizeBean> parseSizes() {
        Gson gson = new Gson();
        String json = gson.toJson(detail.sale_prices);
        return gson.fromJson(json, new TypeToken<List<SkuSizeBean>>() {
        }.getType());
    }
}
