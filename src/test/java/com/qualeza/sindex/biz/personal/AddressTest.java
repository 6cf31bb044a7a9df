/*
 * Tests address management end to end: the AddressManagerActivity list, EditAddressActivity with
 * its area picker wheels, swipe deletion, and PickAddressActivity filling an order's receiver. The
 * manager field holds the controller of the list opened first; addAddress reuses it, and
 * backToList pauses and resumes it so that it reloads. Rows are read by laying the RecyclerView
 * out at a fixed size and joining each child's texts. Area wheels are turned by setting the value
 * and calling the change listener by hand. turn then waits for the next level's list, while
 * turnAndConfirm taps 确定 before that list has arrived.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.order.OrderCommitActivity;
import com.qualeza.sindex.biz.personal.address.edit.EditAddressActivity;
import com.qualeza.sindex.biz.personal.address.manager.AddressManagerActivity;
import com.qualeza.sindex.biz.personal.address.pick.PickAddressActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The address list with swipe-delete, adding, editing and deleting an address, and picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends PersonalCase {

    /**
     * Stays null until openManager runs; every later add and reload goes through this same list
     * screen.
     */
    private ActivityController<AddressManagerActivity> manager;

    private AddressManagerActivity openManager() {
        manager = MeTab.tap(openSettings(), R.id.mTextAddress, AddressManagerActivity.class);
        settle();
        return manager.get();
    }

    /** Back on the list after the edit screen has closed: it loads again. */
    private List<String> backToList() {
        manager.pause().resume();
        // Lets the reload's request finish before the rows are read.
        settle();
        return rows(manager.get().findViewById(R.id.address_manager_recycler));
    }

    private static List<String> rows(RecyclerView list) {
        // Under Robolectric the list has no children until it is measured and laid out, so a fixed
        // 1080×1920 size makes the rows exist; only rows that fit in that size are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", Screens.texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** Turns a wheel of the area picker as a user does, and waits for the answer that the turn asks for. */
    private static void turn(NumberPicker wheel, int to) {
        int from = wheel.getValue();
        wheel.setValue(to);
        // NumberPicker.setValue does not notify the listener, so the test calls it with the old
        // and new values, as a user's scroll would.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, from, to);
        settle();
    }

    /** Turns a wheel and taps 确定 at once, before the answer that the turn asks for is back. */
    private static void turnAndConfirm(EditAddressActivity edit, NumberPicker wheel, int to) {
        int from = wheel.getValue();
        wheel.setValue(to);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, from, to);
        // Tapping 确定 with no settle leaves the next level's request still pending, which is the
        // case under test.
        Screens.all(Screens.root(edit), TextView.class).stream().filter(view -> view.getText().toString().equals("确定"))
                .findFirst().get().performClick();
    }

    private EditAddressActivity addAddress(String name) {
        // The first call opens the list; later calls add from the same list so that it reloads
        // them all.
        AddressManagerActivity list = manager == null ? openManager() : manager.get();
        list.findViewById(R.id.address_manager_btn_add).performClick();
        EditAddressActivity edit = Screens.next(list, EditAddressActivity.class);
        settle();
        ((EditText) edit.findViewById(R.id.address_edit_name)).setText(name);
        ((EditText) edit.findViewById(R.id.address_edit_phone)).setText("13812345678");
        ((EditText) edit.findViewById(R.id.address_edit_address)).setText("体育西路1号");
        return edit;
    }

    @Test
    public void addressIsAddedWithTheAreaPickerThenEditedAndDeleted() {
        EditAddressActivity edit = addAddress("王小鞋");
        edit.findViewById(R.id.address_edit_layout_area).performClick();
        // Confirming untouched wheels takes the first entry at each level.
        Screens.tap(edit, "确定");
        assertEquals("北京市 北京市 东城区", Screens.text(edit, R.id.address_edit_text_area));
        edit.findViewById(R.id.address_edit_layout_area).performClick();
        List<NumberPicker> wheels = Screens.all(Screens.root(edit), NumberPicker.class);
        // Turning the province wheel to index 2 loads that province's cities and districts; the
        // third wheel must then be visible for the district turn.
        turn(wheels.get(0), 2);
        assertEquals(View.VISIBLE, wheels.get(2).getVisibility());
        turn(wheels.get(2), 1);
        Screens.tap(edit, "确定");
        settle();
        assertEquals("广东省 广州市 越秀区", Screens.text(edit, R.id.address_edit_text_area));
        edit.findViewById(R.id.address_edit_btn_save).performClick();
        Screens.waitFor(edit::isFinishing);
        List<String> rows = backToList();
        assertEquals(1, rows.size());
        // A list row shows the area with no spaces between its parts, unlike the edit form.
        assertTrue(rows.get(0), rows.get(0).contains("王小鞋") && rows.get(0).contains("广东省广州市越秀区"));

        // The edit icon of the only row reopens it with its saved area, so only the street
        // changes.
        manager.get().findViewById(R.id.item_address_manager_image_edit).performClick();
        edit = Screens.next(manager.get(), EditAddressActivity.class);
        settle();
        ((EditText) edit.findViewById(R.id.address_edit_address)).setText("天河路2号");
        edit.findViewById(R.id.address_edit_btn_save).performClick();
        Screens.waitFor(edit::isFinishing);
        rows = backToList();
        assertTrue(rows.get(0), rows.get(0).contains("天河路2号") && rows.get(0).contains("广东省广州市越秀区"));

        manager.get().findViewById(R.id.item_address_manager_image_edit).performClick();
        edit = Screens.next(manager.get(), EditAddressActivity.class);
        // The right action of the edit screen deletes, after a confirming dialog.
        edit.findViewById(R.id.base_actionbar_right).performClick();
        assertTrue(dialogText().startsWith("确定删除地址?"));
        confirmDialog();
        Screens.waitFor(edit::isFinishing);
        assertEquals(java.util.Collections.emptyList(), backToList());
    }

    @Test
    public void areaConfirmedBeforeItsListsAreBackTakesNothingFromTheFormerOnes() {
        EditAddressActivity edit = addAddress("王小鞋");
        edit.findViewById(R.id.address_edit_layout_area).performClick();
        List<NumberPicker> wheels = Screens.all(Screens.root(edit), NumberPicker.class);
        turnAndConfirm(edit, wheels.get(0), 2);
        // The area was confirmed before the new province's cities arrived, so only the province
        // shows and no city or district is kept from the previous province.
        assertEquals("广东省", Screens.text(edit, R.id.address_edit_text_area).trim());
        settle();

        edit.findViewById(R.id.address_edit_layout_area).performClick();
        turnAndConfirm(edit, wheels.get(1), 1);
        // The same race one level down leaves no district, so save is refused and asks for an
        // area.
        assertEquals("广东省 深圳市", Screens.text(edit, R.id.address_edit_text_area).trim());
        edit.findViewById(R.id.address_edit_btn_save).performClick();
        assertEquals("请选择区域", Screens.snackbar(edit));
    }

    @Test
    public void failedLoadsDoNotLeaveTheSpinnerOverTheList() throws Exception {
        openManager();
        // After the restart, the list's reload fails with a sign-in toast instead of leaving the
        // loading spinner up.
        restartBackend();
        assertTrue(backToList().isEmpty());
        assertFalse(Screens.spinning(Screens.root(manager.get())));
        assertEquals(View.VISIBLE, manager.get().findViewById(R.id.error_layout).getVisibility());
        assertEquals("请先登录", Screens.toast());

        // The picker, started fresh under the same conditions, must also show its error layout
        // with no spinner.
        PickAddressActivity pick = Robolectric.buildActivity(PickAddressActivity.class).setup().get();
        settle();
        assertFalse(Screens.spinning(Screens.root(pick)));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void incompleteAddressIsRefusedWithATip() {
        EditAddressActivity edit = addAddress("王小鞋");
        edit.findViewById(R.id.address_edit_btn_save).performClick();
        // The first save fails on the missing area, while the name, phone and street are filled.
        assertEquals("请选择省份", Screens.snackbar(edit));

        ((EditText) edit.findViewById(R.id.address_edit_phone)).setText("1381234567");
        edit.findViewById(R.id.address_edit_btn_save).performClick();
        assertEquals("请填写有效的手机号码", Screens.snackbar(edit));
    }

    private void saveOne(String name, String district) {
        EditAddressActivity edit = addAddress(name);
        edit.findViewById(R.id.address_edit_layout_area).performClick();
        List<NumberPicker> wheels = Screens.all(Screens.root(edit), NumberPicker.class);
        // Province index 1 is the one the order test later shows as 上海市上海市.
        turn(wheels.get(0), 1);
        // The district is picked by the index of its displayed name on the third wheel, so callers
        // pass names instead of indices.
        turn(wheels.get(2), java.util.Arrays.asList(wheels.get(2).getDisplayedValues()).indexOf(district));
        Screens.tap(edit, "确定");
        settle();
        edit.findViewById(R.id.address_edit_btn_save).performClick();
        Screens.waitFor(edit::isFinishing);
    }

    @Test
    public void swipedRowIsDeletedOnTheServer() {
        saveOne("王小鞋", "徐汇区");
        RecyclerView list = manager.get().findViewById(R.id.address_manager_recycler);
        assertEquals(1, backToList().size());

        // The user swipes the row open and taps its delete button.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        // Opening the menu is animated, so the looper idles a second and computeScroll finishes
        // the scroll before the menu button is clicked.
        row.smoothOpenRightMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.computeScroll();
        // The first swipe menu that has children holds the delete button.
        Screens.all(row, SwipeMenuView.class).stream().filter(menu -> menu.getChildCount() > 0).findFirst().get()
                .getChildAt(0).performClick();
        Screens.waitToast("删除成功");
        // The row leaves the list at once, and the reload after it confirms that the server
        // deleted it too.
        assertEquals(0, rows(list).size());
        assertEquals(0, backToList().size());
    }

    @Test
    public void orderTakesTheAddressPickedFromTheList() {
        saveOne("王小鞋", "徐汇区");
        saveOne("李大鞋", "浦东新区");
        // The order screen is started directly with product, size and price extras and an empty
        // requestId.
        OrderCommitActivity order = Robolectric.buildActivity(OrderCommitActivity.class, new Intent()
                .putExtra("productId", "1").putExtra("sizeId", "103").putExtra("price", "1899").putExtra("requestId", ""))
                .setup().get();
        settle();
        // Without a pick, the order uses the first saved address.
        assertEquals("王小鞋", Screens.text(order, R.id.new_order_text_receiver));

        order.findViewById(R.id.new_order_layout_address).performClick();
        PickAddressActivity pick = Screens.next(order, PickAddressActivity.class);
        settle();
        RecyclerView list = pick.findViewById(R.id.address_pick_recycler);
        // Laying the pick list out creates its children, so the second row can be clicked.
        rows(list);
        list.getChildAt(1).performClick();
        assertTrue(pick.isFinishing());

        Screens.answer(order, pick);
        assertEquals("李大鞋", Screens.text(order, R.id.new_order_text_receiver));
        // The order shows the area and street joined with no spaces.
        assertEquals("上海市上海市浦东新区体育西路1号", Screens.text(order, R.id.new_order_text_address));
    }
}
