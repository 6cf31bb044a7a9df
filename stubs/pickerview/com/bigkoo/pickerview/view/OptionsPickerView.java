/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: a panel at
 * the bottom of the parent view with up to three wheels of options (a wheel with no list is hidden), a cancel and a
 * confirm button; a tap outside the panel cancels.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final PickerOptions options;
    private final FrameLayout rootView;
    private final NumberPicker[] wheels = new NumberPicker[3];
    // A change is reported once a wheel comes to rest, not for every item it passes.
    private boolean scrolling;
    private boolean changePending;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button(context, "取消", 0xFF057DFF, padding);
        cancel.setOnClickListener(v -> dismiss());
        TextView submit = button(context, "确定", 0xFF057DFF, padding);
        submit.setOnClickListener(v -> {
            options.optionsSelectListener.onOptionsSelect(
                    wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            dismiss();
        });
        titleBar.addView(cancel);
        titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        titleBar.addView(submit);

        LinearLayout wheelRow = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(View.GONE);
            // Below Android 10 the centre text colour is not applied at all, because NumberPicker
            // gains setTextColor only from that version. The library's own wheel uses the colour
            // on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(options.textColorCenter);
            }
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                if (scrolling) {
                    changePending = true;
                } else {
                    notifyChange();
                }
            });
            wheel.setOnScrollListener((picker, state) -> {
                scrolling = state != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
                if (!scrolling && changePending) {
                    changePending = false;
                    notifyChange();
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(options.bgColorWheel);
        panel.setClickable(true);
        panel.addView(titleBar);
        View divider = new View(context);
        // The divider colour tints only this line under the title bar, and the NumberPicker keeps
        // its own dividers. In the library it colours the wheels' divider lines.
        divider.setBackgroundColor(options.dividerColor);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        panel.addView(wheelRow);

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> dismiss());
        rootView.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView button(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private void notifyChange() {
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(
                    wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
        }
    }

    /** Three lists that do not depend on each other; a null or empty list hides its wheel. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        setItems(wheels[0], options1Items);
        setItems(wheels[1], options2Items);
        setItems(wheels[2], options3Items);
        setSelectOptions(options.option1, options.option2, options.option3);
    }

    private void setItems(NumberPicker wheel, List<T> items) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(options.textColorCenter);
            }
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // The old labels must go before the range shrinks, and the new ones come after it is set.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(false);
        wheel.setVisibility(View.VISIBLE);
    }

    /** Turns the wheels to these positions without reporting a change. */
    public void setSelectOptions(int option1, int option2, int option3) {
        options.option1 = option1;
        options.option2 = option2;
        options.option3 = option3;
        wheels[0].setValue(option1);
        wheels[1].setValue(option2);
        wheels[2].setValue(option3);
    }

    public void show() {
        if (rootView.getParent() == null) {
            // A decor view must be set before show(), as nothing else is used here. The library
            // falls back to the activity's window decor view when none is given.
            options.decorView.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        // The panel goes at once, whereas the library first plays its slide-out animation and then
        // removes the view.
        options.decorView.removeView(rootView);
    }
}
