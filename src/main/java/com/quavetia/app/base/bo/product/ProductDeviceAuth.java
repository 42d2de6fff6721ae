/*
 * Product whose extra field, authTimeOfDay, has a setter as well as a getter.
 */
package com.quavetia.app.base.bo.product;

public class ProductDeviceAuth extends AppProduct {
    private int authTimeOfDay;

    public int getAuthTimeOfDay() {
        return authTimeOfDay;
    }

    public void setAuthTimeOfDay(int authTimeOfDay) {
        this.authTimeOfDay = authTimeOfDay;
    }
}
