/*
 * Immutable record of what the user chose when starting an order: product, authorization type and
 * payment method, which OrderPayInfo's constructor copies.
 */
package com.quavetia.app.transfer.bo;

import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.transfer.enums.AuthType;

//发起授权信息
public class OrderStartInfo {

    private final AuthType authType;
    private final AppProduct product;
    private final CashPayType payType;

    /**
     * The parameters are in a different order from the fields: product first, then auth type, then
     * pay type.
     */
    public OrderStartInfo(AppProduct product, AuthType authType, CashPayType payType) {
        this.authType = authType;
        this.product = product;
        this.payType = payType;

    }

    public AuthType getAuthType() {
        return authType;
    }

    public AppProduct getProduct() {
        return product;
    }

    public CashPayType getPayType() {
        return payType;
    }


}
