package com.qualeza.sindex.biz.second.sale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class Scratch3Test {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    static void p(String tag, Activity a) {
        Screens.waitFor(() -> true);
        System.out.println("TEXTS " + tag + " " + Screens.texts(Screens.root(a)) + " toast=" + ShadowToast.getTextOfLatestToast());
    }

    static void hideKeyboard(Activity a) {
        View content = a.findViewById(android.R.id.content);
        int l = content.getLeft(), t = content.getTop(), r = content.getRight(), b = content.getBottom();
        content.layout(l, t, r, b - 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.layout(l, t, r, b);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    static Intent picked(String... names) throws Exception {
        List<LocalMedia> list = new ArrayList<>();
        for (String n : names) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), n + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}); }
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setCompressPath(f.getPath());
            m.setCompressed(true);
            list.add(m);
        }
        return PictureSelector.putIntentResult(list);
    }

    static void pick(Activity a, RecyclerView grid, int pos, Intent result) {
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        System.out.println("PICKER " + started);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
    }

    @Test
    public void sell() throws Exception {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductDetailActivity pd = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productId", "1")).setup().get();
        Screens.waitFor(() -> ((TextView) pd.findViewById(R.id.product_detail_name)).length() > 0);
        pd.findViewById(R.id.product_detail_btn_sell).performClick();
        Dialog type = Screens.latestDialog();
        type.findViewById(R.id.dialog_sale_type_layout_second).performClick();
        type.findViewById(R.id.dialog_sale_type_btn).performClick();
        SecondSaleActivity sale = Screens.next(pd, SecondSaleActivity.class);
        Screens.waitFor(() -> Screens.latestDialog() != type && Screens.latestDialog().isShowing());
        Dialog size = Screens.latestDialog();
        System.out.println("DIALOG " + Screens.texts(size.getWindow().getDecorView()));
        RecyclerView sizes = size.findViewById(R.id.dialog_size_multiple_pick_recycler);
        sizes.findViewHolderForAdapterPosition(2).itemView.performClick();
        size.findViewById(R.id.dialog_size_multiple_pick_btn_add).performClick();
        p("sale", sale);
        ((EditText) sale.findViewById(R.id.second_sale_edit_price)).setText("1500");
        hideKeyboard(sale);
        p("price", sale);
        sale.findViewById(R.id.sale_btn_submit).performClick();
        p("submit1", sale);
        ((EditText) sale.findViewById(R.id.second_sale_edit_description)).setText("只穿过一次");
        RecyclerView grid = sale.findViewById(R.id.second_sale_gride_image);
        pick(sale, grid, 0, picked("cover"));
        pick(sale, grid, 1, picked("p1", "p2"));
        Screens.waitFor(() -> true);
        p("photos", sale);
        sale.findViewById(R.id.sale_btn_submit).performClick();
        Screens.waitFor(() -> Screens.latestDialog() != size && Screens.latestDialog().isShowing());
        Dialog dep = Screens.latestDialog();
        System.out.println("DIALOG " + Screens.texts(dep.getWindow().getDecorView()));
        dep.findViewById(R.id.base_deposit_balance).performClick();
        dep.findViewById(R.id.base_deposit_pay).performClick();
        Screens.waitFor(sale::isFinishing);
        System.out.println("NEXT " + shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void edit() throws Exception {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecondSaleEditActivity e = Robolectric.buildActivity(SecondSaleEditActivity.class, new Intent().putExtra("requestIds", "1008")).setup().get();
        Screens.waitFor(() -> ((TextView) e.findViewById(R.id.second_sale_edit_text_name)).length() > 0);
        p("edit", e);
        ((EditText) e.findViewById(R.id.second_sale_edit_edit_price)).setText("1350");
        hideKeyboard(e);
        RecyclerView grid = e.findViewById(R.id.second_sale_edit_gride_image);
        pick(e, grid, grid.getAdapter().getItemCount() - 1, picked("p3"));
        e.findViewById(R.id.second_sale_edit_btn_save).performClick();
        Screens.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) || false);
        p("saved", e);
        e.findViewById(R.id.second_sale_edit_btn_close).performClick();
        Screens.latestDialog().findViewById(R.id.base_dialog_positive).performClick();
        Screens.waitFor(e::isFinishing);
        p("closed", e);
    }
}
