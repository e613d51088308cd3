/*
 * Holds the order being assembled as one process-wide instance: the chosen gateway, the chosen
 * package when the gateway sells packages, and optional through cargo. Callers set these, then
 * read the display name or the redirect URL, and reset() clears all three for the next order.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.net.Uri;

import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.utils.ContextUtils;

public class OrderContext {
    private static OrderContext instance = new OrderContext();

    private Gateway gateway = null;
    private Package aPackage = null;
    // Through cargo: user defined data sent along with the order as the through_cargo query parameter
    private String throughCargo = null;

    /**
     * Protected, so outside the package and subclasses only getInstance() hands out the object.
     */
    protected OrderContext() {

    }

    public static OrderContext getInstance() {
        return instance;
    }

    public String getOrderName() {
        // Unlike getRedirectUrl this does not call isValidOrder, so it expects a gateway, and a
        // package when the gateway has packages; for example package "Gems" at real "4.99" in
        // "USD" on gateway "Card" yields "Gems(4.99USD) - Card".
        if (!gateway.getHasPackages()) {
            return gateway.getName() + " - " + ContextUtils.getCurrentActivity().getResources().getString(R.string.fp__payment_thirdparty_obterex_payment);
        } else {
            return aPackage.getName() + "(" + aPackage.getRealAmount() + aPackage.getCurrency() + ") - " + gateway.getName();
        }
    }

    public String getRedirectUrl() {
        // An incomplete order yields an empty string instead of a URL, after logging.
        if (!isValidOrder()) {
            PLog.e("Order info is incomplete, we're unable to get redirect URL: " + gateway);
            return "";
        } else {
            Uri.Builder builder = Uri.parse(gateway.getRedirectUrl()).buildUpon();
            builder.appendQueryParameter("appid", ObterexThirdpartyHelper.getInstance().getPaymentAppId());
            builder.appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid());
            builder.appendQueryParameter("channel", gateway.getChannel());
            builder.appendQueryParameter("through_cargo", (throughCargo == null ? "" : throughCargo));
            // Package parameters are added only for package gateways, where isValidOrder has
            // already guaranteed that aPackage is set.
            if (gateway.getHasPackages()) {
                builder.appendQueryParameter("package_id", aPackage.getId().toString());
                builder.appendQueryParameter("product_id", aPackage.getProductId());
                builder.appendQueryParameter("dsp", aPackage.getName());
            }
            return builder.toString();
        }
    }

    public String getThroughCargo() {
        return throughCargo;
    }

    Boolean isValidOrder() {
        if (gateway == null) {
            return false;
        } else if (gateway.getHasPackages()) {
            if (aPackage == null) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void reset() {
        gateway = null;
        aPackage = null;
        throughCargo = null;
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    public void setThroughCargo(String throughCargo) {
        this.throughCargo = throughCargo;
    }

    public void setaPackage(Package aPackage) {
        this.aPackage = aPackage;
    }
}
