// Stand-in for Google Play billing, a billing service that is not part of this project: a plain
// replacement with the members that the Google Play billing helper calls.
package com.obterex.sdk.payment.googleiab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
