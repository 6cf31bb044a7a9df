/*
 * Checks the wallet screen reached from the buyer's Me tab. It covers the figures after a paid
 * order, the borrow, withdraw and trade-record entries, and how the screen reloads once the
 * session has ended. Without a purchase the buyer's balance reads 5000.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.trade.TradeRecordActivity;
import com.qualeza.sindex.biz.personal.withdraw.AccountActivity;
import com.qualeza.sindex.biz.personal.withdraw.WithdrawActivity;
import com.qualeza.sindex.net.api.order.PayRemainAmountRequest;
import com.qualeza.sindex.net.user.SignOutRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends PersonalCase {

    private FrameActivity frame;

    @Before
    public void setUp() {
        frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
    }

    @Test
    public void walletShowsTheBalanceLeftAfterAPurchaseAndItsRecord() {
        // Places an order and pays its remaining amount from the balance, so the wallet opens on
        // the lowered balance of 3081.
        Screens.call(new PayRemainAmountRequest(MeTab.placeOrder()));
        AccountActivity wallet = MeTab.tap(frame, R.id.mLayoutAccount, AccountActivity.class).get();
        Screens.waitFor(() -> text(wallet, R.id.mTextRemain).equals("3081"));
        assertEquals("3081", text(wallet, R.id.mTextAmount));
        assertEquals("0", text(wallet, R.id.mTextFrozen));
        assertTrue(Screens.shown(wallet).containsAll(Arrays.asList("提现", "借款", "最高可借")));
        // The bill section stays hidden for this account.
        assertEquals(View.GONE, wallet.findViewById(R.id.mBillContainer).getVisibility());
        wallet.findViewById(R.id.mBrrowContainer).performClick();
        Screens.waitToast("服务暂不可用");

        wallet.findViewById(R.id.mBtnWithdraw).performClick();
        Screens.started(wallet, WithdrawActivity.class);

        TradeRecordActivity records = MeTab.tap(wallet, R.id.base_actionbar_right, TradeRecordActivity.class).get();
        // The first record page shows no data; the purchase appears only on the second page, which
        // is switched to without animation.
        Screens.waitForText(records, "暂无数据");
        ((ViewPager) records.findViewById(R.id.trade_record_pager)).setCurrentItem(1, false);
        Screens.waitForText(records, "购买 Air Jordan 1 High OG Chicago");
    }

    @Test
    public void reloadAfterTheSessionEndedSaysWhyAndKeepsTheFigures() {
        ActivityController<AccountActivity> wallet = MeTab.tap(frame, R.id.mLayoutAccount, AccountActivity.class);
        Screens.waitFor(() -> text(wallet.get(), R.id.mTextRemain).equals("5000"));
        // Ends the session on the server only; the open wallet screen is not told.
        Screens.call(new SignOutRequest());
        MeTab.comeBack(wallet);
        Screens.waitToast("请先登录");
        // Bringing the wallet back reloads it; the failed reload raises a login toast but leaves
        // the last figures on screen.
        assertEquals("5000", text(wallet.get(), R.id.mTextRemain));
    }
}
