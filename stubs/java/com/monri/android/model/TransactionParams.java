// Stand-in for the Monri Android SDK, which no registry here serves: named values and the
// customer sent with a payment.
package com.monri.android.model;

import java.util.HashMap;
import java.util.Map;

public final class TransactionParams {
    private final Map<String, String> values = new HashMap<>();
    private CustomerParams customer;

    public static TransactionParams create() {
        return new TransactionParams();
    }

    public TransactionParams set(String key, String value) {
        values.put(key, value);
        return this;
    }

    public TransactionParams set(CustomerParams customer) {
        this.customer = customer;
        return this;
    }
}
