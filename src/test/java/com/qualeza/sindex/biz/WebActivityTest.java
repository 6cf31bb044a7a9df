/*
 * Checks how the in-app web page routes links, guards the installment link behind sign-in,
 * restricts mixed content and handles back. Each test starts the local backend and runs the app
 * through its launch, then builds a WebActivity pointed at a backend page; tearDown stops the
 * backend.
 */
package com.qualeza.sindex.biz;

import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.personal.buy.BuyRecordActivity;
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page: links into the app's screens, the installment link behind sign-in, and back. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity web;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Screens.launchApp();
        // WebActivity takes the page address and its title from these two extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", Backend.baseUrl() + "/pages/seller_rule").putExtra("title", "卖家须知");
        web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        page = web.findViewById(R.id.mWebView);
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void appLinksOpenTheirScreensAndOtherLinksStayInThePage() {
        // The client is called directly: true means the app handled the link itself, false leaves
        // the WebView to load it.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "appget://app?skip_type=sell"));
        next(web, SaleRecordActivity.class);
        assertTrue(client.shouldOverrideUrlLoading(page, "appget://app?skip_type=order"));
        next(web, BuyRecordActivity.class);
        // An ordinary backend page returns false, and no screen beyond the two above was started.
        assertFalse(client.shouldOverrideUrlLoading(page, Backend.baseUrl() + "/pages/buyer_rule"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void theInstallmentLinkAsksASignedOutUserToSignInAndTakesASignedInOneToTheVendor() {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.example/ixlelor_money"));
        // Signed out, the link brings up a dialog whose 好的 button leads to sign-in.
        tap(dialog(), "好的");
        next(web, LoginActivity.class);

        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // Signed in, the same link gets past the sign-in prompt and ends in the toast awaited
        // next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.example/ixlelor_money"));
        Screens.waitToast("服务暂不可用");
    }

    @Test
    public void aSecurePageLoadsNoPlainHttpContent() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void backLeavesAPageOpenedInTheApp() {
        // Back finishes the page without starting another screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getNextStartedActivity());
    }
}
