/*
 * Stand-in for Android-PickerView's wheel library (com.contrarywind:wheelview), which no registry here serves:
 * the item type that the option pickers show.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
