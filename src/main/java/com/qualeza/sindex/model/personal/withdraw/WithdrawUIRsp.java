/*
 * Data for a withdrawal screen: remaining amount, phone, Alipay account, service rate and whether
 * the ID is verified, kept in private fields behind final getters and setters.
 */
package com.qualeza.sindex.model.personal.withdraw;

public final class WithdrawUIRsp {

    private float remain_amount;
    /**
     * phone and alipay_account start as empty strings rather than null, but their setters store
     * whatever they are given, null included.
     */
    private String phone = "";
    private String alipay_account = "";
    /**
     * service_rate and remain_amount stay 0, and id_verified stays false, until they are set.
     */
    private float service_rate;
    private boolean id_verified;

    public final float getRemain_amount() {
        return remain_amount;
    }

    public final void setRemain_amount(float remain_amount) {
        this.remain_amount = remain_amount;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getAlipay_account() {
        return alipay_account;
    }

    public final void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public final float getService_rate() {
        return service_rate;
    }

    public final void setService_rate(float service_rate) {
        this.service_rate = service_rate;
    }

    public final boolean getId_verified() {
        return id_verified;
    }

    public final void setId_verified(boolean id_verified) {
        this.id_verified = id_verified;
    }
}
