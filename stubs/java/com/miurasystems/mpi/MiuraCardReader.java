// Stand-in for the Miura card reader SDK (com.miurasystems.mpi), which no registry here serves.
// It reaches no reader: a charge reports the progress messages a reader sends while it reads a
// card and takes the PIN, then declines with NOT_AUTHORIZED. Only a test's own call to
// setApprovingTransactions(true) makes it approve instead.
package com.miurasystems.mpi;

import java.security.KeyStore;

public class MiuraCardReader {

    public enum TransactionType {
        AUTHORIZE,
        CHARGE,
        REFUND,
        CAPTURE,
        ACCOUNT_VERIFICATION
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

    /**
     * Called on the reader's own thread.
     */
    public interface CardReaderListener {
        void onComplete(String message);

        void onError(String message);

        void onProgress(String message);

        void onSignatureRequired();

        void onBeep(boolean success);
    }

    private static volatile boolean approvingTransactions;

    private final String address;
    private final StringBuffer terminalLog = new StringBuffer();
    private volatile boolean connected;
    private volatile boolean cancelled;

    public MiuraCardReader(String address, boolean keepAlive) {
        this.address = address;
    }

    public MiuraCardReader(String address, int port, boolean keepAlive) {
        this.address = address + ":" + port;
    }

    public static void setApprovingTransactions(boolean approving) {
        approvingTransactions = approving;
    }

    public static String getVersionName() {
        return "stand-in 1.0";
    }

    public void setPaymentGatewayConnection(String host, int port, KeyStore keyStore, String language, String username, String password) {
        log("Payment gateway " + host + ":" + port + ", language " + language);
    }

    public void connect() {
        connected = true;
        log("Connected to " + address);
    }

    public void cancelPayment() {
        cancelled = true;
    }

    public void onCustomerSignatureCollected(SignatureCollectionResult result) {
        log("Signature " + result);
    }

    public String getTerminalLog() {
        return terminalLog.toString();
    }

    /**
     * Card entry mode 0 is a presented card; any other has the card details typed in.
     */
    public void chargeAmount(final long amount, final long currency, String paymentId, String originalPaymentId, int installments,
                             final TransactionType transactionType, final int cardEntryMode, GratuityMode gratuityMode, final CardReaderListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onError("ERROR_CARD_READER_FAILED_TO_CONNECT");
                    return;
                }
                log(transactionType + " " + amount + " in currency " + currency);
                String[] steps = {"CARD_READER_CONNECTING", cardEntryMode == 0 ? "TAP_INSERT_OR_SWIPE_CARD" : "ENTER_CARD_DATA",
                        "CARD_DATA_READ", "PIN_ENTRY_STARTED", "PIN_ENTRY_COMPLETED", "FINISHING_UP"};
                for (String step : steps) {
                    if (cancelled) {
                        listener.onError("TRANSACTION_CANCELLED");
                        return;
                    }
                    log(step);
                    listener.onProgress(step);
                }
                if (approvingTransactions) {
                    listener.onComplete("SUCCESS");
                } else {
                    log("NOT_AUTHORIZED");
                    listener.onError("NOT_AUTHORIZED");
                }
            }
        }).start();
    }

    private void log(String message) {
        terminalLog.append(message).append('\n');
    }
}
