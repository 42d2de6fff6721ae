/*
 * Plain product record exposed only through getters, with separate cash and VIP prices and their
 * display comments; subclasses add a duration field for one product kind.
 */
package com.quavetia.app.base.bo.product;

public class AppProduct {
    private long id;
    private String category;

    /**
     * Supplier cost.
     */
    private int vendorCost;// 供应商成本

    private String name;
    private String subTitle;
    private String description;
    /**
     * Cash price.
     */
    private int price;// 现金费用
    private String priceComment;

    /**
     * Price charged to VIP users.
     */
    private int priceForVip;// VIP价格
    private String priceCommentVip;

    /**
     * Whether the product can only be paid with cash; defaults to false.
     */
    private boolean onlyCash;// 是否仅依赖于现金，默认为false

    private String cover;
    private long createTime;
    private long updateTime;

    /**
     * Sets onlyCash explicitly, though false is already the field's default value.
     */
    public AppProduct() {
        onlyCash = false;
    }

    public long getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public int getVendorCost() {
        return vendorCost;
    }

    public String getName() {
        return name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceComment() {
        return priceComment;
    }

    public int getPriceForVip() {
        return priceForVip;
    }

    public String getPriceCommentVip() {
        return priceCommentVip;
    }

    public boolean isOnlyCash() {
        return onlyCash;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
