// Stand-in for the Floe smart terminal library (com.torbero.smartterminal), which no registry here
// serves: its settings and its approval switch. The terminal declines every transaction unless a
// test's own call to setApprovingTransactions(true) makes it approve.
package com.torbero.smartterminal;

public final class FloeSmartTerminal {

    public enum TransactionType {
        AUTHORIZE,
        CHARGE,
        REFUND,
        CAPTURE,
        ACCOUNT_VERIFICATION,
        TOP_UP,
        RELEASE
    }

    public enum CardEntryMode {
        STANDARD,
        MOTO,
        MANUAL_ENTRY
    }

    public enum GratuityMode {
        NO_TIP,
        USE_FROM_MERCHANT,
        TIP_AMOUNT,
        TIP_PERCENTAGE,
        TIP_TOTAL_AMOUNT,
        TIP_PERCENTAGE_MENU,
        TIP_PERCENTAGE_OR_AMOUNT_MENU
    }

    public enum SignatureCollectionResult {
        COLLECTED,
        NOT_COLLECTED,
        MERCHANT_DECLINED
    }

    static volatile boolean approvingTransactions;

    private FloeSmartTerminal() {
    }

    public static void setApprovingTransactions(boolean approving) {
        approvingTransactions = approving;
    }

    public static String getVersionName() {
        return "stand-in 1.0";
    }
}
