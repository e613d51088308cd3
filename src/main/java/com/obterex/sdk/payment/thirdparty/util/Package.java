/*
 * Holds one purchasable package parsed from server JSON, with prices kept as strings that Gateway
 * later parses as floats. The discount and savings fields, and a downgraded status, are filled in
 * afterwards by Gateway, not by the parser.
 */
package com.obterex.sdk.payment.thirdparty.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Package {

    public enum DiscountStatus {
        DISABLED, SHOW_DISCOUNT, SHOW_SAVINGS
    }

    private Integer id;
    private String realAmount;
    private String virtualAmount;
    private String productId;
    private String name;
    private String currency;
    private Boolean featured;
    /**
     * Starts as the empty string rather than null; PackageListAdapter tests for it to decide
     * whether to load an image.
     */
    private String imageUrl = "";
    /**
     * Defaults to DISABLED, so a parse that fails before the status key still shows no badge.
     */
    private DiscountStatus showDiscountStatus = DiscountStatus.DISABLED;
    private String discount;
    private String savings;

    public static Package fromJSONObject(JSONObject jsonObject) {
        Package p = new Package();
        try {
            p.id = jsonObject.getInt("id");
            // JSON keys do not match field names: "real" is the real price, "virtual" becomes the
            // display name and "virtual_amount" the unit count.
            p.realAmount = jsonObject.getString("real");
            p.virtualAmount = jsonObject.getString("virtual_amount");
            p.productId = jsonObject.getString("product_id");
            p.name = jsonObject.getString("virtual");
            p.currency = jsonObject.getString("currency");
            p.featured = jsonObject.getBoolean("featured");
            p.imageUrl = jsonObject.getString("icon_url");
            // discount status
            Integer status = jsonObject.getInt("show_discount_status");
            // Status 1 selects a discount badge, 2 a savings badge; 0 or any other number disables
            // both.
            if (status == 1)
                p.showDiscountStatus = DiscountStatus.SHOW_DISCOUNT;
            else if (status == 2)
                p.showDiscountStatus = DiscountStatus.SHOW_SAVINGS;
            else
                p.showDiscountStatus = DiscountStatus.DISABLED;

        } catch (JSONException e) {
            // On failure the partly filled package is still returned; keys after the failing one
            // keep their defaults.
            PLog.e("Cannot construct package from JSON, will return an empty package: " + jsonObject.toString());
        }
        return p;
    }

    // ===================== Getters and Setters ====================================

    public String getCurrency() {
        return currency;
    }

    public String getDiscount() {
        return discount;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public String getSavings() {
        return savings;
    }

    public DiscountStatus getShowDiscountStatus() {
        return showDiscountStatus;
    }

    public String getVirtualAmount() {
        return virtualAmount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    /**
     * Gateway uses this to turn off the savings badge when the computed saving is 0.01 or less.
     */
    public void setShowDiscountStatus(DiscountStatus showDiscountStatus) {
        this.showDiscountStatus = showDiscountStatus;
    }

    @Override
    public String toString() {
        // Discount and savings are not included.
        return "Package{" +
                "id=" + id +
                ", realAmount='" + realAmount + '\'' +
                ", virtualAmount='" + virtualAmount + '\'' +
                ", productId='" + productId + '\'' +
                ", name='" + name + '\'' +
                ", currency='" + currency + '\'' +
                ", featured=" + featured +
                ", imageUrl='" + imageUrl + '\'' +
                ", showDiscountStatus='" + showDiscountStatus + '\'' +
                '}';
    }
}
