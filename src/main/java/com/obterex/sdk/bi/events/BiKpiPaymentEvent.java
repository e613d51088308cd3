/*
 * A "payment" event that carries ten string values under snake_case keys; the public constructor
 * puts it under the Core tag, and the protected one lets a subclass such as BiFinancePaymentEvent
 * choose the tag.
 */
package com.obterex.sdk.bi.events;

import org.json.JSONException;

public class BiKpiPaymentEvent extends BiBaseEvent {

    public BiKpiPaymentEvent(String amount, String currency, String iapProductId, String paymentType,
                             String iapProductName, String transactionId, String paymentProcessor,
                             String virtualCurrencyAmount, String itemsReceived, String levelAtPurchase) {
        // Delegates with Core, so both constructors fill the same properties in the same order.
        this(EventTag.Core, amount, currency, iapProductId, paymentType, iapProductName, transactionId,
                paymentProcessor, virtualCurrencyAmount, itemsReceived, levelAtPurchase);
    }

    // The same payment values, traced under another tag.
    protected BiKpiPaymentEvent(EventTag eventTag, String amount, String currency, String iapProductId,
                                String paymentType, String iapProductName, String transactionId,
                                String paymentProcessor, String virtualCurrencyAmount,
                                String itemsReceived, String levelAtPurchase) {
        super("payment", eventTag);
        // The puts run in order; if one throws, the later keys are missing from the event, which
        // is still built.
        try {
            // Amounts arrive as strings and are stored unchanged, e.g. "0.99", not as numbers.
            properties.put("amount", amount);
            properties.put("currency", currency);
            properties.put("iap_product_id", iapProductId);
            properties.put("payment_type", paymentType);
            properties.put("iap_product_name", iapProductName);
            properties.put("transaction_id", transactionId);
            properties.put("payment_processor", paymentProcessor);
            properties.put("virtual_currency_amount", virtualCurrencyAmount);
            properties.put("items_received", itemsReceived);
            properties.put("level_at_purchase", levelAtPurchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
