// Stand-in for the Monri Android SDK, which no registry here serves: the card a finished payment
// was made with.
package com.monri.android.model;

import java.io.Serializable;

public final class SavedCardPaymentMethod implements Serializable {
    private final Data data;

    public SavedCardPaymentMethod(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static final class Data implements Serializable {
        private final String brand;
        private final String masked;

        public Data(String brand, String masked) {
            this.brand = brand;
            this.masked = masked;
        }

        public String getBrand() {
            return brand;
        }

        public String getMasked() {
            return masked;
        }
    }
}
