/*
 * Posts name, number and phone from the constructor to /api/my/id_card under fields of the same
 * names. The values are put unchanged, with no checks here. The Void type argument makes getType
 * return Void.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 提交实名信息：姓名、身份证号、手机号
 */
public class CreateIdCardRequest extends BaseRequest<Void> {
    private String name;
    private String number;
    private String phone;

    public CreateIdCardRequest(String name, String number, String phone) {
        this.name = name;
        this.number = number;
        this.phone = phone;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/id_card";
        params.method = RequestMethod.POST;
        params.put("name", name);
        params.put("number", number);
        params.put("phone", phone);
    }
}
