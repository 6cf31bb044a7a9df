/*
 * Shows the details of one second-hand listing, looked up by the product id and type in the
 * intent. initData reads both extras, inflates one of two stub layouts according to type, builds
 * the image grid and requests the detail. On success, bindDetail fills the text fields and
 * splitImages divides the image urls. The first three are shown full width in largePictureLayout,
 * and the rest go to the two-column grid. The click handlers open the buckle report page, the
 * product page or the purchase screen. Each of them returns early while detailRsp is null, because
 * detailRsp is set only by a successful load.
 */
package com.qualeza.sindex.biz.second.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ViewStubCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.order.second.SecondCommitActivity;
import com.qualeza.sindex.model.secondHand.product.SecondDetailBean;
import com.qualeza.sindex.model.secondHand.product.SecondDetailRsp;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.product.SecondHandDetailRequest;
import com.qualeza.sindex.photoBrower.ImageBean;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.ShareHelper;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.easemob.easeui.glide.GlideApp;
import com.easemob.easeui.glide.RoundTransform;
import com.peltatec.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondDetailActivity extends LoadingStateActivity {
    // data
    private List<String> firstImages = new ArrayList<>();
    private List<String> restImages = new ArrayList<>();
    private SecondDetailRsp detailRsp;

    /**
     * 0 inflates secondStub and shows the code and original-box rows. Any other value inflates
     * tideStub and hides those rows.
     */
    private int type;
    private String productId;

    // views
    private ImageView coverImage;
    private ViewStubCompat secondStub;
    private ViewStubCompat tideStub;
    private CardView buckleCard;
    private TextView buckleText;
    private FrameLayout codeLayout;
    private TextView codeText;
    private TextView sizeText;
    private FrameLayout originalBoxLayout;
    private TextView originalBoxText;
    private TextView wearDescText;
    private LinearLayout largePictureLayout;
    private RecyclerView recyclerView;
    private SecondDetailAdapter adapter;

    private TextView nameText;
    /**
     * Stays null when the inflated stub has no thumbnail view, which is why bindDetail checks it.
     * nameText and priceText are used unchecked, so both stub layouts need those ids.
     */
    private ImageView thumbnailImage;

    private TextView priceText;

    private void initRecyclerView() {
        adapter = new SecondDetailAdapter();
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // The viewer receives only the grid's images, so the tapped position indexes the same
            // list.
            IntentNavigator.openImageViewer(this, ImageBean.createBeans(adapter.getData(), ""), position);
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(
                2, DisplayUtils.dp(10.0F), false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Suppressed because ViewStubCompat belongs to a library-restricted API.
     */
    @SuppressLint("RestrictedApi")
    private void initStubs() {
        ViewStubCompat stubCompat = type == 0 ? secondStub : tideStub;
        // Inflating replaces the stub in the hierarchy, so the three lookups below must come after
        // it to find the stub's views.
        stubCompat.inflate();
        nameText = findViewById(R.id.stub_second_detail_text_name);
        thumbnailImage = findViewById(R.id.stub_second_detail_image_thumbnail);
        priceText = findViewById(R.id.stub_second_detail_text_price);
    }

    private void readIntentExtras() {
        productId = getIntent().getStringExtra("productId");
        type = getIntent().getIntExtra("type", 0);
    }

    private void loadDetail() {
        NetClient.requestNet((resultCode, response, dataFrom) -> {
            if (resultCode == ResultCode.SUCCESS && response.success) {
                detailRsp = response.parseBody(SecondHandDetailRequest.class);
                bindDetail(detailRsp.request);

                // Must run before the two lines below, since both read the lists it fills.
                splitImages(detailRsp.request.image_urls);
                showLargeImages(firstImages);
                adapter.setNewData(restImages);

            } else {
                DialogUtils.showToast(this, response.message);
            }
        }, new SecondHandDetailRequest(productId));
    }

    private void bindDetail(SecondDetailBean data) {
        showMessageRes(R.drawable.nav_icon_share);
        LinearLayout.LayoutParams imageParams =
                (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        imageParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // A height equal to the screen width makes the cover square.
        imageParams.height = DisplayUtils.screenWidth();
        coverImage.setLayoutParams(imageParams);
        GlideApp.with(this).load(data.cover_image_url)
                .centerCrop().placeholder(R.drawable.image_default_bg).into(coverImage);

        buckleCard.setVisibility(TextUtils.isEmpty(data.zip_tie_code) ? View.GONE : View.VISIBLE);
        // The text is set even when the card is hidden for an empty code.
        buckleText.setText(getString(R.string.new_order_tie_code, data.zip_tie_code));

        nameText.setText(data.sku_name);
        if (thumbnailImage != null) {
            GlideApp.with(this).load(data.sku_image_url)
                    .placeholder(R.drawable.image_default_bg)
                    .into(thumbnailImage);
        }

        SpannableString spannableString = new SpannableString(getString(R.string.unit_price, data.price));
        // Enlarges all but the first character of the formatted price to 22dip.
        spannableString.setSpan(new AbsoluteSizeSpan(22, true),
                1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
        codeText.setText(data.sku_code);
        codeLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        sizeText.setText(getString(R.string.unit_size, data.size));
        // Shows yes or no depending on has_package.
        originalBoxText.setText(data.has_package ? "是" : "否");
        originalBoxLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        wearDescText.setText(data.used_info);
    }

    private void showLargeImages(List<String> datas) {
        for (int index = 0; index < datas.size(); index++) {
            // A new ImageView is made for each url, and it is added to the layout only when its
            // image finishes loading. The large images therefore appear in the order their loads
            // complete, which can differ from the list order.
            final ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setOnClickListener(v -> IntentNavigator.openImageViewer
                    (this, ImageBean.createBeans(datas, ""), 0));
            GlideApp.with(this)
                    .load(datas.get(index))
                    .placeholder(R.drawable.image_default_bg)
                    .centerCrop()
                    .transform(new RoundTransform(10, 0))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            params.bottomMargin = DisplayUtils.dp(15.0F);
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            // The ratio of the longer side to the shorter, always at least 1. For
                            // an 800×600 image it is 1.333, so a 1000px-wide layout caps the
                            // height at 1333px.
                            float scale = width > height ? (float) width / height : (float) height / width;
                            imageView.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                            // The height cap only takes effect because adjustViewBounds was turned
                            // on above.
                            imageView.setMaxHeight((int) (largePictureLayout.getWidth() * scale));
                            imageView.setImageDrawable(resource);
                            largePictureLayout.addView(imageView, params);
                        }
                    });
        }
    }

    private void splitImages(List<String> imageArray) {
        // Clearing first keeps a second successful load from adding duplicate urls.
        firstImages.clear();
        restImages.clear();
        for (int i = 0; i < imageArray.size(); i++) {
            // Indexes 0 to 2 go to the large list. With 5 urls, 3 are shown large and 2 in the
            // grid. With 3 or fewer, the grid stays empty.
            if (i < 3) {
                firstImages.add(imageArray.get(i));
            } else {
                restImages.add(imageArray.get(i));
            }
        }
    }

    @Override
    protected void onEmptyRetry() {
        // Shares the share_data of the loaded response.
        ShareHelper.share(this, detailRsp.share_data);
    }

    @Override
    protected void initView() {
        coverImage = this.findViewById(R.id.second_detail_image_product);
        secondStub = findViewById(R.id.second_detail_stub_second);
        tideStub = findViewById(R.id.second_detail_stub_tide);
        buckleCard = findViewById(R.id.second_detail_card_buckle);
        buckleText = findViewById(R.id.second_detail_text_buckle);
        codeLayout = findViewById(R.id.second_detail_layout_code);
        codeText = findViewById(R.id.second_detail_text_code);
        sizeText = findViewById(R.id.second_detail_text_size);
        originalBoxLayout = findViewById(R.id.second_detail_layout_original_box);
        originalBoxText = findViewById(R.id.second_detail_text_original_box);
        wearDescText = findViewById(R.id.second_detail_text_wear_desc);
        largePictureLayout = findViewById(R.id.second_detail_layout_large_picture);
        recyclerView = findViewById(R.id.second_detail_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_detail);
    }

    @Override
    protected void initData() {
        readIntentExtras();
        initStubs();
        initRecyclerView();
        loadDetail();
    }

    @Override
    protected void initListeners() {
        buckleCard.setOnClickListener(v -> {
            if (detailRsp == null) return;
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "带扣鉴定详情");
            intent.putExtra("url", detailRsp.request.zip_tie_post_link);
            startActivity(intent);
        });

        // After initStubs inflates secondStub, it no longer has a parent. The product-page link is
        // therefore wired only for type 0, and only because initData ran first.
        if (secondStub.getParent() == null) {
            findViewById(R.id.second_detail_layout_product).setOnClickListener(v -> {
                if (detailRsp == null) return;
                IntentNavigator.openProductDetail(this, detailRsp.request.sku_id);
            });
        }

        findViewById(R.id.second_detail_btn_buy).setOnClickListener(v -> {
            if (detailRsp == null || TextUtils.isEmpty(detailRsp.request.id + ""))
                return;
            if (User.needLogin(this)) return;
            // The listing's creator cannot buy it and gets a hint instead.
            if (detailRsp.is_creator) {
                DialogUtils.showToast(this, getString(R.string.second_create_hint));
                return;
            }
            Intent intent = new Intent(this, SecondCommitActivity.class);
            // The purchase screen receives the request id as a string.
            intent.putExtra("requestId", detailRsp.request.id + "");
            startActivity(intent);
        });
    }
}
