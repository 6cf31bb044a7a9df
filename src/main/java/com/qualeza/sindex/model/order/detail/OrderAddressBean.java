/*
 * Holds one order address: contact name, phone, address text, express company name and express
 * number.
 */
package com.qualeza.sindex.model.order.detail;

public class OrderAddressBean {
    public String id;
    public String name;
    public String phone;
    public String address;
    public String express_company_name;
    public String express_number;
}
