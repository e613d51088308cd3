/*
 * The payment event of BiKpiPaymentEvent, with the same ten properties, traced under the Finance
 * tag instead of Core.
 */
package com.obterex.sdk.bi.events;

public class BiFinancePaymentEvent extends BiKpiPaymentEvent {

    public BiFinancePaymentEvent(String amount, String currency, String iapProductId, String paymentType,
                                 String iapProductName, String transactionId, String paymentProcessor,
                                 String virtualCurrencyAmount, String itemsReceived, String levelAtPurchase) {
        // The tag is the only difference from the public BiKpiPaymentEvent constructor, which
        // passes Core.
        super(EventTag.Finance, amount, currency, iapProductId, paymentType, iapProductName, transactionId,
                paymentProcessor, virtualCurrencyAmount, itemsReceived, levelAtPurchase);
    }
}
