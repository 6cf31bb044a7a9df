/*
 * Picker item whose displayed text is name; code is carried along but is never shown.
 */
package com.qualeza.sindex.model.personal.address;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 省市区实体项
 */
public class PcaBean implements IPickerViewData {

    public String name;//  "北京市",
    public String code;//  "110000"

    @Override
    public String getPickerViewText() {
        return name;
    }
}
