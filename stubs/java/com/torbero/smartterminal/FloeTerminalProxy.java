// Stand-in for the Floe smart terminal library's proxy (com.torbero.smartterminal), which no
// registry here serves. It reaches no terminal: a transaction reports the progress a terminal
// sends while the card is presented and the PIN entered, then declines with TRANSACTION_DECLINED,
// unless FloeSmartTerminal.setApprovingTransactions(true) was called.
package com.torbero.smartterminal;

import java.math.BigDecimal;

public class FloeTerminalProxy {

    /**
     * Called on the terminal's own thread. Progress and error names are those of the SDK's
     * TransactionProgressStep and TransactionError.Error.
     */
    public interface FloeTerminalTransactionListener {
        void onSuccess(String paymentId);

        void onError(String error, String errorMessage);

        void onProgress(String progress);

        void onSignatureVerificationRequired(String signatureImageUrl);
    }

    private volatile FloeTerminalTransactionListener listener;
    private volatile boolean cancelled;

    public FloeTerminalProxy(String merchantId, String address, FloeTerminalTransactionListener listener) {
        this.listener = listener;
    }

    public void doTransaction(BigDecimal amount, String currencyCode, final String paymentId, int installments,
                              FloeSmartTerminal.TransactionType transactionType, FloeSmartTerminal.CardEntryMode cardEntryMode,
                              FloeSmartTerminal.GratuityMode gratuityMode) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] steps = {"PROCESSING_WAITING_FOR_CARD_PRESENTATION", "PROCESSING", "PROCESSING_WAITING_FOR_PIN", "PROCESSING_FINISHING_UP"};
                for (String step : steps) {
                    FloeTerminalTransactionListener current = listener;
                    if (current == null) {
                        return;
                    }
                    if (cancelled) {
                        current.onError("TRANSACTION_CANCELLED", "Cancelled on the terminal.");
                        return;
                    }
                    current.onProgress(step);
                }
                FloeTerminalTransactionListener current = listener;
                if (current == null) {
                    return;
                }
                if (FloeSmartTerminal.approvingTransactions) {
                    current.onSuccess(paymentId);
                } else {
                    current.onError("TRANSACTION_DECLINED", "Declined by the card issuer.");
                }
            }
        }).start();
    }

    public void cancelPayment() {
        cancelled = true;
    }

    public void notifySignatureCollected(FloeSmartTerminal.SignatureCollectionResult result) {
    }

    /**
     * Detaches the listener; a transaction still running reports nothing more.
     */
    public void cleanUp() {
        cancelled = true;
        listener = null;
    }
}
