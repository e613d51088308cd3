/*
 * A "transaction" event under the Finance tag that carries its eight string arguments as
 * properties under snake_case keys, e.g. reasonDetail as "reason_detail".
 */
package com.obterex.sdk.bi.events;

import org.json.JSONException;

public class BiFinanceTransactionEvent extends BiBaseEvent {

    public BiFinanceTransactionEvent(String transactionId, String type, String currency, String change,
                                     String reward, String receipt, String reason, String reasonDetail) {
        super("transaction", EventTag.Finance);
        // If one put throws, the properties after it stay unset and the event is still built.
        try {
            properties.put("transaction_id", transactionId);
            properties.put("type", type);
            properties.put("currency", currency);
            properties.put("change", change);
            properties.put("reward", reward);
            properties.put("receipt", receipt);
            properties.put("reason", reason);
            properties.put("reason_detail", reasonDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
