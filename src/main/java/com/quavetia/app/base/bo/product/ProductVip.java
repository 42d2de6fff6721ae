/*
 * Product with an extra vipTimeOfDay field that has no accessor here.
 */
package com.quavetia.app.base.bo.product;

public class ProductVip extends AppProduct {
    private int vipTimeOfDay;
}
