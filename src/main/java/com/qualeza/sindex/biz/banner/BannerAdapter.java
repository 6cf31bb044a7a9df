/*
 * Supplies the pages of a looping RollPagerView carousel from a list of BannerBean records, and
 * decides what a tap on each page does from the bean's resource_type. getView inflates one page
 * per position and stores the bean on the image view under R.id.banner. It also registers the
 * adapter itself as that view's click listener. onClick reads the stored bean back and either
 * opens a web page, opens a product detail, redeems a coupon code over the network, or opens the
 * coupon list. The list starts empty, so no page appears until setBanners supplies data.
 */
package com.qualeza.sindex.biz.banner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.model.brandNew.index.BannerBean;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.coupon.ExchangeCouponRequest;
import com.qualeza.sindex.utils.ImageLoader;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 首页轮播Banner适配器
 */
public class BannerAdapter extends LoopPagerAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getRealCount returns 0 until setBanners is called with a non-empty list.
     */
    private List<BannerBean> banners = new LinkedList<>();

    public BannerAdapter(Context context, RollPagerView rollPagerView) {
        super(rollPagerView);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getRealCount() {
        return banners.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // The position is used directly as an index into banners, so it must be below
        // getRealCount.
        BannerBean banner = banners.get(position);
        View view = inflater.inflate(R.layout.home_banner_item, null);
        SimpleDraweeView draweeView = view.findViewById(R.id.banner_cover);
        // Storing the bean under the R.id.banner key lets the single shared listener (this
        // adapter) find out which banner was tapped.
        draweeView.setTag(R.id.banner, banner);
        draweeView.setOnClickListener(this);
        // A banner with an empty image_url still gets a page and stays clickable; only the image
        // load is skipped.
        if (!TextUtils.isEmpty(banner.image_url)) {
            ImageLoader.loadImage(draweeView, banner.image_url);
        }
        draweeView.setScaleType(ImageView.ScaleType.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A null or empty list is ignored and the previous banners stay shown, so this method cannot
     * clear the carousel.
     */
    public void setBanners(List<BannerBean> data) {
        if (data != null && data.size() > 0) {
            banners.clear();
            banners.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Views without a BannerBean under this key are ignored.
        if (view.getTag(R.id.banner) instanceof BannerBean) {
            BannerBean banner = (BannerBean) view.getTag(R.id.banner);
            // Any resource_type other than the four cases below does nothing on tap.
            switch (banner.resource_type) {
                case "Url":
                    IntentNavigator.openWeb(context, banner.url, banner.title, false);
                    break;
                case "ShoeSku":
                    // resource_id is an int and is turned into the String id that
                    // openProductDetail takes.
                    IntentNavigator.openProductDetail(context, banner.resource_id + "");
                    break;
                case "CouponExchangeCode":
                    receiveCoupon(banner.resource_id);
                    break;
                case "coupon_notice":
                    // The coupon list opens only when User.needLogin returns false.
                    if (!User.needLogin(context)) {
                        context.startActivity(new Intent(context, CouponActivity.class));
                    }
                    break;
            }
        }
    }

    /**
     * Redeems the coupon code given by resourceId. It does nothing unless User.needLogin returns
     * false, and it always goes to the network (ONLY_NET) rather than a cache.
     */
    private void receiveCoupon(int resourceId) {
        if (!User.needLogin(context)) {
            NetClient.request((code, data, from) -> {
                if (code == ResultCode.SUCCESS) {
                    // On a SUCCESS code the server's message is shown whether or not the exchange
                    // worked. The coupon list opens only when data.success is true.
                    ToastUtils.showToast(data.message);
                    if (data.success) {
                        context.startActivity(new Intent(context, CouponActivity.class));
                    }
                } else {
                    ToastUtils.showToast("网络异常");
                }
            }, CachePolicy.ONLY_NET, new ExchangeCouponRequest(null, resourceId));
        }
    }
}
