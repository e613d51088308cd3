/*
 * Builds a payment gateway from one server JSON object and, when the object carries a "packages"
 * array, parses each entry into a Package and marks it with a discount percentage or a savings
 * amount. Both figures compare a package's real price per virtual unit with that of a baseline
 * package, so all packages of one gateway are parsed before any is marked. A JSONException
 * anywhere is logged and the partly filled gateway is still returned; fields after the failing key
 * keep their defaults.
 */
package com.obterex.sdk.payment.thirdparty.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {
    private String name;
    private String description;
    private String logo; // A URL to the logo
    private String redirectUrl;
    /**
     * Set from the mere presence of the "packages" key, not from the array's length; stays null if
     * parsing fails before it is read.
     */
    private Boolean hasPackages;
    private String channel;
    private ArrayList<Package> packages = new ArrayList<>();

    public static Gateway fromJson(JSONObject jsonObject) {
        Gateway gateway = new Gateway();
        try {
            gateway.name = jsonObject.getString("name");
            // Composed from the "gateway" key rather than read from a description key.
            gateway.description = "Click to buy via " + jsonObject.getString("gateway");
            gateway.logo = jsonObject.getString("logo");
            gateway.redirectUrl = jsonObject.getString("redirect_url");
            gateway.hasPackages = jsonObject.has("packages");

            // channel may be sent either as a string or as a number
            try {
                gateway.channel = jsonObject.getString("channel");
            } catch (Exception ignored) {
                // Reached when the string read throws; a channel readable neither as a string nor
                // as an int throws a JSONException caught below.
                gateway.channel = Integer.toString(jsonObject.getInt("channel"));
            }

            if (gateway.hasPackages) {
                // Build package array
                JSONArray packageJsonArray = jsonObject.getJSONArray("packages");
                // The baseline is the cheapest package by real amount, whose price per virtual
                // unit the others are compared with. On ties the first one wins, and the baseline
                // itself always scores 0.
                Package baseline = null;
                // An empty array leaves the baseline null, but the list is then empty too, so the
                // second loop never reads it.
                for (int i = 0; i < packageJsonArray.length(); i++) {
                    Package tempPack = Package.fromJSONObject(packageJsonArray.getJSONObject(i));
                    gateway.packages.add(tempPack);
                    // find the package with the lowest real amount
                    if (baseline == null) {
                        baseline = tempPack;
                    } else if (Float.valueOf(tempPack.getRealAmount()) < Float.valueOf(baseline.getRealAmount())) {
                        baseline = tempPack;
                    }
                }
                for (Package pack : gateway.packages) {
                    if (pack.getShowDiscountStatus() != Package.DiscountStatus.DISABLED) {
                        Float real = Float.valueOf(pack.getRealAmount());
                        Float virtual = Float.valueOf(pack.getVirtualAmount());
                        // Worked example: baseline real 1 for virtual 10, package real 5 for
                        // virtual 60 gives 1 - (5*10)/(1*60) = 0.1667, so the stored discount is
                        // "17"; the baseline itself gives 1 - 1 = 0.
                        if (pack.getShowDiscountStatus() == Package.DiscountStatus.SHOW_DISCOUNT) {
                            // discount
                            String discount = String.valueOf(Math.round((1 -
                                    (real * Float.valueOf(baseline.getVirtualAmount())) /
                                            (Float.valueOf(baseline.getRealAmount()) * virtual)) * 100));
                            pack.setDiscount(discount);
                        } else if (pack.getShowDiscountStatus() == Package.DiscountStatus.SHOW_SAVINGS) {
                            // savings
                            BigDecimal saving = new BigDecimal((virtual * Float.valueOf(baseline.getRealAmount()) /
                                    Float.valueOf(baseline.getVirtualAmount()) - real));
                            // Savings is what the package's virtual amount would cost at the
                            // baseline's unit price minus its real price: with the numbers above,
                            // 60*1/10 - 5 = 1, stored as "1" after rounding to two places and
                            // stripping zeros. compareTo == 1 keeps only amounts strictly above
                            // 0.01.
                            if (saving.compareTo(BigDecimal.valueOf(0.01)) == 1) {
                                pack.setSavings(saving.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                            } else {
                                // Do not show savings when there is nothing saved
                                pack.setShowDiscountStatus(Package.DiscountStatus.DISABLED);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            PLog.e("Cannot construct Gateway from JSON, will return an empty Gateway: " + jsonObject.toString());
        }
        // Never null: a failed parse still yields the instance created above.
        return gateway;
    }

    // ===================== Getters ====================================
    public String getChannel() {
        return channel;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getHasPackages() {
        return hasPackages;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list field itself, so additions or removals by a caller change this gateway.
     */
    public java.util.ArrayList<Package> getPackages() {
        return packages;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public String toString() {
        return "Gateway{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", logo='" + logo + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", hasPackages=" + hasPackages +
                ", channel=" + channel +
                ", packages=" + packages +
                '}';
    }
}
