// Stand-in for the garsatia Go library's Executor, bound through gomobile: runs a payment or a
// named script on one card reader. It reaches no reader. A payment reports the notifications that
// a reader sends while it connects, waits for the card, processes and takes the PIN, then declines
// with NOT_AUTHORIZED; only a test's own call to setApprovingTransactions(true) makes it approve.
// The scripts update_check and terminal_update check and update the reader's firmware, which is
// kept here per reader model.
package garsatia;

import com.torbero.sdk.internal.ConnectionProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Executor {
    // Notification ids, as the SDK's Core managers read them.
    private static final long CONNECTING = 3;
    private static final long PROCESSING = 2;
    private static final long FINISHING_UP = 9;
    private static final long WAITING_FOR_CARD = 10;
    private static final long WAITING_FOR_PIN = 12;
    private static final long FILE_DOWNLOAD_STARTED = 26;
    private static final long FIRMWARE_UPDATE_STARTED = 29;
    private static final long FIRMWARE_UPDATE_FINISHED = 30;

    // Script statuses: cancelled, and an error or a declined payment.
    private static final long CANCELLED = -2;
    private static final long FAILED = -1;

    /**
     * How long a payment waits for the card to be presented; cancel() ends the wait.
     */
    private static final long CARD_PRESENTATION_MILLIS = 1000;
    private static final String FACTORY_FIRMWARE = "1.0";
    private static final String LATEST_FIRMWARE = "1.1";
    private static final int FIRMWARE_BLOCKS = 4;

    private static final Map<String, String> FIRMWARE = new ConcurrentHashMap<>();
    private static volatile boolean approvingTransactions;

    private final SdkConfig config;
    private final String readerModel;
    private final String paymentScript;
    private final SdkEventCb callback;
    private final ConnectionProvider connection;
    private boolean running;
    private boolean cancelled;

    Executor(SdkConfig config, String readerModel, String paymentScript, SdkEventCb callback, ConnectionProvider connection) {
        this.config = config;
        this.readerModel = readerModel;
        this.paymentScript = paymentScript;
        this.callback = callback;
        this.connection = connection;
    }

    public static void setApprovingTransactions(boolean approving) {
        approvingTransactions = approving;
    }

    /**
     * Returns 1 when a running script was asked to stop.
     */
    public synchronized long cancel() {
        if (!running) {
            return 0;
        }
        cancelled = true;
        notifyAll();
        return 1;
    }

    public ExecutionResult startPayment(PaymentData paymentData) {
        begin();
        SubmerchantInfo submerchant = Garsatia.getSubmerchant(paymentData.getSubmerchantID());
        callback.onWriteLogEntry(0, "Payment " + paymentData.getPaymentID() + ": type " + paymentData.getTransactionType()
                + ", " + paymentData.getAmount() + " in currency " + paymentData.getCurrency()
                + (submerchant == null ? "" : ", sub-merchant " + submerchant.getName()));
        boolean completed = step(CONNECTING, 0) && step(WAITING_FOR_CARD, CARD_PRESENTATION_MILLIS)
                && step(PROCESSING, 0) && step(WAITING_FOR_PIN, 0) && step(FINISHING_UP, 0);
        boolean approved = approvingTransactions;
        long status = !completed ? CANCELLED : approved ? 1 : FAILED;
        String outcome = !completed ? "TRANSACTION_CANCELLED" : approved ? "AUTHORIZED" : "NOT_AUTHORIZED";
        callback.onWriteLogEntry(0, outcome);
        callback.onTransactionOutcome(status, outcome);
        end(paymentScript, status, !paymentData.getKeepAlive());
        return result(0, null);
    }

    public ExecutionResult startScript(String scriptName, String parameters, long timeout) {
        if (!scriptName.equals("update_check") && !scriptName.equals("terminal_update")) {
            return result(1, "Unknown script " + scriptName);
        }
        begin();
        String installed = FIRMWARE.getOrDefault(readerModel, FACTORY_FIRMWARE);
        boolean needed = !installed.equals(LATEST_FIRMWARE);
        long status;
        if (scriptName.equals("update_check")) {
            // Fetches the list of firmware versions.
            status = !step(FILE_DOWNLOAD_STARTED, 0) ? CANCELLED : needed ? 1 : 0;
        } else if (!needed) {
            status = 0;
        } else {
            boolean completed = step(FILE_DOWNLOAD_STARTED, 0);
            for (int block = 1; completed && block <= FIRMWARE_BLOCKS; block++) {
                callback.onTaskProgress(block, FIRMWARE_BLOCKS, FIRMWARE_BLOCKS - block);
                completed = !isCancelled();
            }
            completed = completed && step(FIRMWARE_UPDATE_STARTED, 0);
            if (completed) {
                FIRMWARE.put(readerModel, LATEST_FIRMWARE);
                callback.onNotification(FIRMWARE_UPDATE_FINISHED);
            }
            status = completed ? 1 : CANCELLED;
        }
        callback.onWriteLogEntry(0, scriptName + " on " + readerModel + " with firmware " + installed + ": " + status);
        end(scriptName, status, true);
        return result(0, null);
    }

    private synchronized void begin() {
        running = true;
        cancelled = false;
        callback.onWriteLogEntry(0, readerModel + " for " + config.getUsername() + ", locale " + config.getLocale());
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Reports eventId and waits up to waitMillis; false once the script was cancelled.
     */
    private synchronized boolean step(long eventId, long waitMillis) {
        if (cancelled) {
            return false;
        }
        callback.onNotification(eventId);
        long until = System.currentTimeMillis() + waitMillis;
        try {
            for (long left = waitMillis; !cancelled && left > 0; left = until - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            cancelled = true;
        }
        return !cancelled;
    }

    private void end(String scriptName, long status, boolean closeConnection) {
        synchronized (this) {
            running = false;
        }
        callback.onScriptFinished(status, "{\"script\":\"" + scriptName + "\"}");
        if (closeConnection) {
            connection.close();
        }
    }

    private static ExecutionResult result(long errorCode, String errorInfo) {
        ExecutionResult result = new ExecutionResult();
        result.setErrorCode(errorCode);
        result.setErrorInfo(errorInfo);
        return result;
    }
}
