/*
 * Stores one private float credit amount, read and written through its final getter and setter.
 */
package com.qualeza.sindex.model.personal;

public final class WeFlowerCreditBean {

    private float creditAmount;


    public final float getCreditAmount() {
        return this.creditAmount;
    }

    public final void setCreditAmount(float creditAmount) {
        this.creditAmount = creditAmount;
    }
}
