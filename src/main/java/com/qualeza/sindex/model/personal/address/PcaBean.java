package com.qualeza.sindex.model.personal.address;

import d.a.b.a_2;

/**
 * 省市区实体项
 */
public class PcaBean implements a_2 {

    public String name;//  "北京市",
    public String code;//  "110000"

    @Override
    public String getPickerViewText() {
        return name;
    }
}
