/*
 * Drives the home banners against the local backend: a product banner opens that shoe's detail,
 * and the coupon banner either asks a signed-out user to sign in or redeems the coupon, refusing a
 * second redemption. Every test goes through tapBanner, which finds a banner by the resource type
 * stored in its tag rather than by its position.
 */
package com.qualeza.sindex.biz.banner;

import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitToast;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.brandNew.index.BannerBean;
import com.qualeza.sindex.server.Backend;
import com.qualeza.sindex.view.BannerPagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home banners: a product, and a coupon that needs a signed-in user and is redeemed once. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        frame = Screens.launchApp();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void theProductBannerOpensItsDetail() {
        tapBanner("ShoeSku");
        ProductDetailActivity detail = next(frame, ProductDetailActivity.class);
        waitForText(detail, "Air Jordan 1 High OG Chicago");
    }

    @Test
    public void theCouponBannerAsksASignedOutUserToSignIn() {
        tapBanner("CouponExchangeCode");
        Dialog alert = Screens.latestDialog();
        // The sign-in prompt is a dialog, so its 好的 button is looked up in the dialog's own
        // window.
        tap(alert.getWindow().getDecorView(), "好的");
        next(frame, LoginActivity.class);
    }

    @Test
    public void theCouponBannerRedeemsItsCouponOnce() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        tapBanner("CouponExchangeCode");
        waitToast("兑换成功");
        CouponActivity coupons = next(frame, CouponActivity.class);
        waitForText(coupons, "满500元可用");

        // The second tap on the same banner gets the already-redeemed toast and opens no screen.
        tapBanner("CouponExchangeCode");
        waitToast("您已兑换过该优惠券");
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    /**
     * Searches the pages the ViewPager currently holds as children for a cover whose BannerBean
     * tag has this resource_type and clicks it. If none matches, it moves one page on without
     * animation and lets the looper run so new pages are built, trying three times; a banner
     * further away than that is reported as missing.
     */
    private void tapBanner(String type) {
        ViewPager pager = ((BannerPagerView) frame.findViewById(R.id.index_banner)).getViewPager();
        for (int turn = 0; turn < 3; turn++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View cover = pager.getChildAt(i).findViewById(R.id.banner_cover);
                if (type.equals(((BannerBean) cover.getTag(R.id.banner)).resource_type)) {
                    cover.performClick();
                    return;
                }
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            Screens.idle();
        }
        throw new AssertionError("no " + type + " banner");
    }
}
