/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: told when
 * the user turns a wheel of the option picker to another item.
 */
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
