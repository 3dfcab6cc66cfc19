/*
 * Shared flow of a card-present transaction. A public entry call stores the payment, the listener
 * and the sub-merchant details, starts the clock, asks the subclass to connect and then runs the
 * subclass's operation. The subclass reports back through the protected helpers, which log and
 * forward to the stored listener. Finishing logs the total duration and the terminal log and, when
 * asked, disconnects and cleans up before the listener hears the outcome. One manager holds one
 * transaction's state at a time, so a new call overwrites the previous one's.
 */
package com.torbero.sdk.internal.acquirer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.R;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.model.Acquirer;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.internal.utils.Logger;
import com.torbero.sdk.internal.utils.Utils;

import garsatia.SubmerchantInfo;

/**
 * Base of the card-present acquiring managers. Each public call (charge, refund, capture, top up)
 * connects to the reader named in its parameters and hands over to the manager's do… half. The
 * manager reports progress, signature requests and the outcome through the helpers below, which
 * pass them to that call's listener; managers call them on the main handler.
 */
public abstract class AcquiringManager {

    public enum Type {
        AGENT_CASH_CORE,
        AGENT_CASH,
        FIT,
        MOCK
    }

    /**
     * Receives what one transaction reports.
     */
    public interface TransactionListener {
        void onTransactionProgress(TransactionProgressStep progressStep);

        /**
         * The app collects the customer's signature or, when an image URL is given, has the
         * merchant check the signature shown there. It then calls onCustomerSignatureCollected or
         * onCustomerSignatureFailedToCollect.
         */
        void onSignatureRequired(String signatureImageUrl);

        void onTransactionSucceeded(Payment payment);

        void onTransactionFailed(TransactionError error);
    }

    /**
     * Put in front of every log line; subclasses set it to tell their output apart.
     */
    protected String logTag = "";
    protected Type acquiringManagerType;
    /**
     * The payment of the running transaction, given to the listener on success; each new
     * transaction replaces it.
     */
    protected Payment currentPayment;
    /**
     * Copied from the parameters at the start of each transaction, for subclasses that register or
     * charge a sub-merchant.
     */
    protected SubmerchantInfo subMerchantInfo;
    protected String subMerchantAccountId;

    private final Context context;
    private final User user;
    /**
     * Bound to the main looper; subclasses post their reports to it so the listener runs on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set at each transaction start. The reporting helpers call it without a null check, so they
     * must not run before the first transaction.
     */
    private TransactionListener listener;
    /**
     * Taken from SystemClock.elapsedRealtime, which keeps counting in deep sleep and ignores
     * wall-clock changes, so durations stay correct.
     */
    private long transactionStartTime;

    protected AcquiringManager(Context context, ACPrivateAPI api, User user) {
        this.context = context.getApplicationContext();
        this.user = user;
    }

    public void chargePaymentAmount(Payment payment, AcquiringTransactionParams transactionParams, TransactionListener listener) {
        // The listener and parameters are stored before the operation starts, because connecting
        // can already report through the helpers.
        startTransaction(payment, transactionParams, listener);
        doChargePaymentAmount(payment, transactionParams);
    }

    public void cardPresentRefund(Payment payment, AcquiringTransactionParams transactionParams, TransactionListener listener) {
        startTransaction(payment, transactionParams, listener);
        doCardPresentRefund(payment, transactionParams);
    }

    public void cardPresentCapture(Payment payment, AcquiringTransactionParams transactionParams, TransactionListener listener) {
        startTransaction(payment, transactionParams, listener);
        doCardPresentCapture(payment, transactionParams);
    }

    public void cardPresentTopUp(Payment payment, AcquiringTransactionParams transactionParams, TransactionListener listener) {
        startTransaction(payment, transactionParams, listener);
        doCardPresentTopUp(payment, transactionParams);
    }

    /**
     * The base class only logs the request; stopping the terminal happens only in subclasses that
     * override this.
     */
    public void cancelTransaction() {
        out("Transaction cancel requested.");
    }

    public void onCustomerSignatureCollected(Bitmap signature) {
        out("Customer signature collected.");
        doOnCustomerSignatureCollected(signature);
    }

    public void onCustomerSignatureFailedToCollect(boolean merchantDeclined) {
        out("Customer signature not collected" + (merchantDeclined ? ", declined by the merchant." : "."));
        doOnCustomerSignatureFailedToCollect(merchantDeclined);
    }

    /**
     * Cleans up without disconnecting from the reader first.
     */
    public void destroy() {
        cleanup();
    }

    public abstract boolean verifySignatureOnTerminal();

    protected abstract void doChargePaymentAmount(Payment payment, AcquiringTransactionParams transactionParams);

    protected abstract void doCardPresentRefund(Payment payment, AcquiringTransactionParams transactionParams);

    protected abstract void doCardPresentCapture(Payment payment, AcquiringTransactionParams transactionParams);

    protected abstract void doCardPresentTopUp(Payment payment, AcquiringTransactionParams transactionParams);

    protected abstract void connectToReader(CardReaderParameters cardReaderDevice, boolean useSubMerchant);

    protected abstract void disconnectFromReader();

    protected abstract String getTerminalSdkVersionName();

    protected abstract void cleanup();

    protected abstract void doOnCustomerSignatureCollected(Bitmap signature);

    protected abstract void doOnCustomerSignatureFailedToCollect(boolean merchantDeclined);

    /**
     * finishTransaction calls isEmpty on the result, so overrides must return an empty string
     * rather than null when there is no log; an empty log skips the dump.
     */
    protected String getTerminalLog() {
        return "";
    }

    protected Context getContext() {
        return context;
    }

    protected Handler getMainHandler() {
        return mainHandler;
    }

    protected Acquirer getAcquirer() {
        return user.getAcquirer();
    }

    protected void out(String message) {
        Logger.d(4, logTag + message);
    }

    protected void logProgressEvent(String event) {
        Logger.i(4, logTag + "Event: " + event);
    }

    protected void logErrorEvent(String event) {
        Logger.e(4, logTag + "Error event: " + event);
    }

    /**
     * Logs the time since the transaction started under the given name.
     */
    protected void logCardTransactionDuration(String name) {
        // Example: a start at 10000 ms of elapsed time and a call at 13250 ms logs
        // "DURATION_TOTAL: 3250 ms".
        Logger.i(4, logTag + name + ": " + (SystemClock.elapsedRealtime() - transactionStartTime) + " ms");
    }

    /**
     * Plays beep_success or beep_error from the SDK's raw resources.
     */
    protected void soundBeep(boolean success) {
        Utils.soundBeep(context, success ? R.raw.beep_success : R.raw.beep_error);
    }

    protected void reportTransactionProgress(TransactionProgressStep progressStep) {
        out("Progress: " + progressStep);
        listener.onTransactionProgress(progressStep);
    }

    protected void requestCustomerSignature() {
        // A null URL tells the listener to collect a new signature instead of checking one.
        listener.onSignatureRequired(null);
    }

    protected void requestSignatureVerificationFromUrl(String signatureImageUrl) {
        listener.onSignatureRequired(signatureImageUrl);
    }

    /**
     * With disconnectReader set, the reader is disconnected and released before the listener
     * hears of the outcome, so that the listener may start the next transaction.
     */
    protected void onTransactionSucceeded(boolean disconnectReader) {
        finishTransaction(disconnectReader);
        listener.onTransactionSucceeded(currentPayment);
    }

    /**
     * The failure is logged through TransactionError.toString before the reader is released and
     * the listener is told.
     */
    protected void onTransactionFailed(TransactionError transactionError, boolean disconnectReader) {
        out("Transaction failed: " + transactionError);
        finishTransaction(disconnectReader);
        listener.onTransactionFailed(transactionError);
    }

    /**
     * State is stored first, then the log line is written, then connectToReader runs. Subclasses
     * implement connectToReader, and it can report through the listener stored here.
     */
    private void startTransaction(Payment payment, AcquiringTransactionParams transactionParams, TransactionListener listener) {
        this.currentPayment = payment;
        this.listener = listener;
        subMerchantInfo = transactionParams.subMerchantInfo;
        subMerchantAccountId = transactionParams.subMerchantAccountId;
        transactionStartTime = SystemClock.elapsedRealtime();
        out(transactionParams.transactionType + " of " + transactionParams.amount + " with " + getTerminalSdkVersionName());
        connectToReader(transactionParams.cardReaderDevice, transactionParams.useSubMerchant);
    }

    private void finishTransaction(boolean disconnectReader) {
        logCardTransactionDuration("DURATION_TOTAL");
        String terminalLog = getTerminalLog();
        if (!terminalLog.isEmpty()) {
            out("Terminal log:\n" + terminalLog);
        }
        // Without disconnectReader, the reader stays connected and nothing is cleaned up.
        if (disconnectReader) {
            disconnectFromReader();
            cleanup();
        }
    }
}
