/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: the settings
 * that the builder hands to the picker.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public ViewGroup decorView;
    public int option1;
    public int option2;
    public int option3;
    public int bgColorWheel = 0xFFFFFFFF;
    public int dividerColor = 0xFFDDDDDD;
    public int textColorCenter = 0xFF000000;
}
