/*
 * Robolectric tests of the privacy and collected-information screens under settings. setUp signs
 * in as the buyer and opens settings from the "me" tab; each test opens its screen from there with
 * MeTab.tap. Rows that lead to web pages are checked with assertPage, which only inspects the
 * intent the row started. Rows that lead to native screens are checked by the started activity's
 * class, or the screen is built and its texts are compared.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.personal.account.DeviceActivity;
import com.qualeza.sindex.biz.personal.account.InfoListActivity;
import com.qualeza.sindex.biz.personal.account.PersonalInfoActivity;
import com.qualeza.sindex.biz.personal.account.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoListTest extends PersonalCase {

    private SettingActivity settings;

    @Before
    public void setUp() {
        settings = MeTab.tap(MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD), R.id.mLayoutSetting, SettingActivity.class).get();
    }

    /**
     * Clicks the row and reads the WebActivity intent it started, comparing the "title" and "url"
     * extras. No activity is built from that intent, so only the extras are verified.
     */
    private static void assertPage(Activity from, int row, String title, String url) {
        from.findViewById(row).performClick();
        Intent page = Screens.started(from, WebActivity.class);
        assertEquals(title, page.getStringExtra("title"));
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void privacySettingsOpenTheRecommendationPageAndPersonalInfo() {
        PrivacyActivity privacy = MeTab.tap(settings, R.id.mTextPrivacy, PrivacyActivity.class).get();
        assertPage(privacy, R.id.mTextCustomize, "个性化内容与推荐", "https://www.app.example/static/personalRecommend.html");
        privacy.findViewById(R.id.mTextPersonal).performClick();
        // Only the started class is checked here; the personal info screen is not built.
        Screens.started(privacy, PersonalInfoActivity.class);
    }

    @Test
    public void infoListOpensItsPagesAndScreens() {
        InfoListActivity list = MeTab.tap(settings, R.id.mTextCollect, InfoListActivity.class).get();
        assertPage(list, R.id.mTextProcess, "用户使用过程信息", "https://www.app.example/static/userHistory.html?type=index");
        assertPage(list, R.id.mTextContact, "联系人信息", "https://www.app.example/static/contactInfo.html");
        list.findViewById(R.id.mTextDevice).performClick();
        Screens.started(list, DeviceActivity.class);
        list.findViewById(R.id.mTextBasic).performClick();
        Screens.started(list, PersonalInfoActivity.class);
    }

    @Test
    public void personalInfoShowsTheUserAndMailsTheirData() {
        InfoListActivity list = MeTab.tap(settings, R.id.mTextCollect, InfoListActivity.class).get();
        PersonalInfoActivity info = MeTab.tap(list, R.id.mTextBasic, PersonalInfoActivity.class).get();
        // The seeded buyer's profile name is shown, with the app version given a V prefix.
        assertEquals("鞋迷小李", text(info, R.id.mTextName));
        assertEquals("V3.3.12", text(info, R.id.mTextVersion));

        EditText email = info.findViewById(R.id.mEditEmail);
        email.setText("li@mail");
        info.findViewById(R.id.mBtnDownload).performClick();
        // The first address has no top-level domain and is refused with the format toast.
        Screens.waitToast("邮箱格式不正确");
        // Surrounding spaces are trimmed: this address is accepted, and the toast quotes it
        // without them.
        email.setText(" li@mail.example ");
        info.findViewById(R.id.mBtnDownload).performClick();
        Screens.waitToast("个人信息已发送至 li@mail.example");
    }

    @Test
    public void deviceInfoShowsTheDevice() {
        InfoListActivity list = MeTab.tap(settings, R.id.mTextCollect, InfoListActivity.class).get();
        DeviceActivity device = MeTab.tap(list, R.id.mTextDevice, DeviceActivity.class).get();
        assertEquals("3.3.12", text(device, R.id.mTextAppVersion));
        // Brand and release come from Robolectric's Build values, so they match whichever SDK the
        // test runs on; unlike the personal info screen, the app version here has no V prefix.
        assertEquals(Build.BRAND, text(device, R.id.mTextBrand));
        assertEquals("Android", text(device, R.id.mTextOS));
        assertEquals(Build.VERSION.RELEASE, text(device, R.id.mTextVersion));
    }
}
