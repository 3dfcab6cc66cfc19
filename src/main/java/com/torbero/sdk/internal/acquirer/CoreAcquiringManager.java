/*
 * Runs card-present charges, refunds, captures and top-ups on a card reader through an executor
 * from ScriptExecutorProvider, and turns the executor's callbacks into the base manager's
 * progress, success and failure reports. connectToReader must run first: it checks the reader
 * model, initializes the provider once and stores the executor, and a charge made while executor
 * is null fails with CARD_READER_FAILED_TO_CONNECT. Each transaction builds a PaymentData and runs
 * the blocking startPayment on a new thread, and results arrive through onTransactionOutcome,
 * onScriptFinished or the returned ExecutionResult. The flags isCancelled, isTransactionOutcome
 * and isPaymentScriptFinished are shared between the caller, the worker thread and the callback
 * thread. Most reports are posted to the main handler.
 */
package com.torbero.sdk.internal.acquirer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ConditionVariable;

import garsatia.Garsatia;
import garsatia.ExecutionResult;
import garsatia.Executor;
import garsatia.PaymentData;
import garsatia.SdkEventCb;
import garsatia.VersionInfo;

import com.torbero.sdk.CardEntryMode;
import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.GratuityMode;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.ConnectionProvider;
import com.torbero.sdk.internal.ScriptExecutorProvider;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.model.Merchant;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.Sale;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.internal.utils.CoreSdkUtils;
import com.torbero.sdk.internal.utils.LogCollector;
import com.torbero.sdk.internal.utils.Logger;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Map;

/**
 * Runs card-present operations through the garsatia script executor and receives its callbacks as
 * the SdkEventCb. Callbacks that touch the UI or report results are reposted to the main handler,
 * while onSignatureRequested blocks the calling thread until a signature result arrives.
 */
public final class CoreAcquiringManager extends AcquiringManager implements SdkEventCb {

    /**
     * Logged as a progress event by cancelTransaction.
     */
    private static final String EVENT_APPLICATION_CANCEL = "APPLICATION_CANCEL";
    /**
     * Error strings that messageToChargeError compares against the error text from a script result
     * or the status string from onTransactionOutcome.
     */
    private static final String TRANSACTION_VOID = "TRANSACTION_VOID";
    private static final String TRANSACTION_CANCELLED = "TRANSACTION_CANCELLED";
    private static final String TRANSACTION_VOID_USER_CANCELLED_ON_TERMINAL = "TRANSACTION_VOID_USER_CANCELLED_ON_TERMINAL";
    private static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
    private static final String INVALID_CARD = "INVALID_CARD";
    private static final String NOT_AUTHORIZED_KEEP_CARD = "NOT_AUTHORIZED_KEEP_CARD";
    private static final String FAILED_TO_COLLECT_SIGNATURE = "FAILED_TO_COLLECT_SIGNATURE";

    private static final String ERROR_CARD_READER_FAILED_TO_CONNECT = "ERROR_CARD_READER_FAILED_TO_CONNECT";
    private static final String ERROR_CARD_READER_DISCONNECTED = "ERROR_CARD_READER_DISCONNECTED";
    private static final String ERROR_PAYMENT_GATEWAY_ERROR = "ERROR_PAYMENT_GATEWAY_ERROR";
    private static final String NETWORK_ERROR = "NETWORK_ERROR";
    private static final String READER_UPDATE_REQUIRED = "READER_UPDATE_REQUIRED";
    /**
     * Not sent by the executor: onScriptFinished uses it for any script other than payment or
     * remote_payment, and messageToChargeError maps it to GENERAL_ERROR "Invalid script".
     */
    private static final String SCRIPT_RESULT_ERROR = "SCRIPT_RESULT_ERROR";

    /**
     * Sent to onNotification by the connection-closed callback set up in connectToReader, and
     * mapped to PROCESSING_FINISHED by messageToTransactionProgressStep.
     */
    private static final long APP_EVENT_CONNECTION_CLOSED = -21L;

    private ACPrivateAPI api;
    /**
     * Null until connectToReader succeeds, and reset to null when the reader model is unsupported,
     * so every use checks it first.
     */
    private Executor executor;
    private final Merchant merchant;

    /**
     * Request for the current transaction, replaced each time connectToReaderAndChargeAmount
     * reaches the reader.
     */
    private PaymentData transactionData;
    /**
     * Set by cancelTransaction and read on the worker thread, so that a failed startPayment is
     * reported as TRANSACTION_CANCELLED rather than by its error code.
     */
    private boolean isCancelled;
    /**
     * Set once onTransactionOutcome has reported a result, so that the later onScriptFinished does
     * not report the same transaction a second time.
     */
    private boolean isTransactionOutcome;
    /**
     * Gates the connection-closed callback: a close is forwarded as a notification only after the
     * payment script has finished.
     */
    private boolean isPaymentScriptFinished;
    private String cardReaderName;

    /**
     * Shared with the ConnectionProvider and appended to by onWriteLogEntry from the executor's
     * thread; StringBuffer's methods are synchronized.
     */
    private StringBuffer terminalLog;

    /**
     * Value returned to the executor from onSignatureRequested: 0 when collected, 2 when the
     * merchant declined, 1 for any other failure or when nothing sets it.
     */
    private long signatureCollectionResult;

    /**
     * Created for each signature request, then opened by the doOnCustomerSignature methods to
     * release the blocked executor thread.
     */
    private ConditionVariable signatureBlockingVariable;

    public CoreAcquiringManager(Context context, ACPrivateAPI api, User user, Merchant merchant) {
        super(context, api, user);
        this.api = api;
        this.merchant = merchant;

        // Created here as well, so getTerminalLog returns an empty string rather than failing when
        // no reader has connected yet.
        terminalLog = new StringBuffer();
        logTag = "[Core] ";
        acquiringManagerType = Type.AGENT_CASH_CORE;
    }

    @Override
    protected void doChargePaymentAmount(Payment payment, AcquiringTransactionParams transactionParams) {
        // All four card-present operations share this path; the operation differs only in the sale
        // type carried by transactionParams.
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentRefund(Payment payment, AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentCapture(Payment payment, AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentTopUp(Payment payment, AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void connectToReader(CardReaderParameters cardReaderDevice, boolean useSubMerchant) {
        // A fresh buffer for each connection, so the terminal log covers only this reader session.
        terminalLog = new StringBuffer();

        CardReaderParameters.Model cardReaderModel = cardReaderDevice.getModel();
        // Only these two models are accepted; any other clears executor, so the next charge fails
        // with CARD_READER_FAILED_TO_CONNECT instead of using a stale executor.
        if (cardReaderModel != CardReaderParameters.Model.MIURA_MPI
                && cardReaderModel != CardReaderParameters.Model.GENERIC_REMOTE_TERMINAL ) {
            String errorMessage = "CoreAcquiringManager: could not find a "+ cardReaderDevice.getModel()
                    + " device " + cardReaderDevice.getName() + " of connection type: "
                    + cardReaderDevice.getConnectionType();
            Logger.e(4, errorMessage);
            out(errorMessage);
            executor = null;
            return;
        }

        // Initialized only once per process, using the app cache directory, the acquirer and the
        // merchant locale's language; later connections reuse that setup.
        if (!ScriptExecutorProvider.getInstance().isInitialized()) {
            String deviceDirPath = getContext().getCacheDir().getAbsolutePath();
            ScriptExecutorProvider.getInstance().initialize(
                    deviceDirPath, getAcquirer(), merchant.getCurrentLocale().getLanguage());
        }

        if (useSubMerchant) {
            ScriptExecutorProvider.getInstance().registerSubMerchant(subMerchantInfo);
        }

        // A close before the payment script has finished is only logged; afterwards it becomes
        // event -21 on the main handler, which reports PROCESSING_FINISHED.
        ConnectionProvider connectionProvider = ConnectionProvider.getConnectionProvider(
                getContext(), cardReaderDevice, terminalLog, () -> {
                    Logger.w(4, "Card reader notifies connection closed");
                    if (isPaymentScriptFinished) {
                        Logger.w(4, "Sending connection closed");
                        onNotification(APP_EVENT_CONNECTION_CLOSED);
                    }
                });
        executor = ScriptExecutorProvider
                .getInstance()
                .getExecutor(cardReaderDevice, this, connectionProvider);
    }

    @Override
    protected void disconnectFromReader() {
        out("Disconnecting from reader.");

        // Cancelling the executor is the only disconnect step; without an executor nothing happens
        // beyond the log line.
        if (executor != null) {
            executor.cancel();
        }
    }

    @Override
    protected void cleanup() {
    }

    @Override
    protected String getTerminalSdkVersionName() {
        // Joined as version/OS/architecture with slashes.
        VersionInfo versionInfo = Garsatia.getVersionInfo();
        return versionInfo.getVersion() + "/" + versionInfo.getOS() + "/" + versionInfo.getArchitecture();
    }

    @Override
    protected String getTerminalLog() {
        return terminalLog.toString();
    }

    private void connectToReaderAndChargeAmount(Payment payment, AcquiringTransactionParams transactionParams) {

        // A negative value means the sale type has no executor code, so the transaction fails
        // before the reader is touched or any flag is reset.
        long transactionType = getTransactionType(transactionParams.saleType);
        if (transactionType < 0) {
            out("Invalid transaction type " + transactionParams.transactionType);
            onTransactionFailed(
                    new TransactionError(
                            TransactionError.Error.GENERAL_ERROR,
                            "Invalid transaction type: " + transactionParams.transactionType),
                    true);
            return;
        }

        // Reset for each transaction, so a result or script finish from the previous one cannot
        // suppress or gate this one.
        isTransactionOutcome = false;
        isPaymentScriptFinished = false;
        cardReaderName = transactionParams.cardReaderDevice.getName();
        long currencyNumber = transactionParams.currency.getNumber();

        // When the developer doesn't provide the card entry mode, default value is Standard
        long cardEntryMode = getCardEntryMode(CardEntryMode.Standard);

        if (transactionParams.cardEntryMode != null) {
            cardEntryMode = getCardEntryMode(transactionParams.cardEntryMode);
        }
        // Amount in the currency's minor units, e.g. 12.34 EUR becomes 1234 and 1234 JPY stays
        // 1234. longValueExact throws ArithmeticException if a fraction remains after scaling
        // (12.345 EUR gives 1234.5) or the value does not fit in a long.
        long amountInMinorUnits = transactionParams.amount
                .movePointRight(transactionParams.currency.getFractionDigits())
                .longValueExact();
        // Reported before the executor check, so even the no-executor failure below is preceded by
        // a CONNECTING_TO_READER step.
        reportTransactionProgress(TransactionProgressStep.CONNECTING_TO_READER);

        // The executor exists only if connectToReader ran for a supported model.
        if (executor != null) {
            transactionData = new PaymentData();
            transactionData.setAmount(amountInMinorUnits);
            transactionData.setForceConfigCheck(false);
            transactionData.setCurrency(currencyNumber);
            transactionData.setInstallmentCount(transactionParams.installmentsCount);
            transactionData.setPaymentID(payment.getId());
            transactionData.setOriginalTransactionID(payment.getOriginalPaymentId());
            transactionData.setTransactionType(transactionType);
            out("cardEntryMode: "+ cardEntryMode);
            transactionData.setEntryMode(cardEntryMode);
            out("tippingMode: "+ transactionParams.gratuityMode);
            transactionData.setTippingMode(getGratuityMode(transactionParams.gratuityMode));
            transactionData.setKeepAlive(transactionParams.cardReaderDevice.getKeepAlive());
            // DCC is always enabled; the submerchant ID below is set only when the params ask for
            // it.
            transactionData.setDccEnabled(true);
            if (transactionParams.useSubMerchant) {
                transactionData.setSubmerchantID(subMerchantAccountId);
            }

            startTransaction(transactionData);
        } else {
            onTransactionFailed(
                    new TransactionError(
                            TransactionError.Error.CARD_READER_FAILED_TO_CONNECT,
                            "Cannot connect to " + cardReaderName),
                    true);
        }
    }

    @Override
    public void onBeep(long success) {
        // The executor thread does not wait for this: beeping, logging and the duration mark
        // happen later on the main thread.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any nonzero value counts as success, which also marks the end of the processing
                // duration.
                if (success != 0) {
                    logProgressEvent("BEEP_SUCCESS");
                    logCardTransactionDuration("DURATION_PROCESSING");
                    out("Success beep.");
                    soundBeep(true);
                } else {
                    logProgressEvent("BEEP_ERROR");
                    out("Error beep.");
                    soundBeep(false);
                }
            }
        });
    }

    @Override
    public void onNotification(long eventID) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                out ("onNotification: " + eventID);
                logProgressEvent(String.valueOf(eventID));

                // The event ID is cast to int before lookup; a null step means the event is logged
                // but no progress is reported.
                TransactionProgressStep progressStep = messageToTransactionProgressStep((int) eventID);
                if (progressStep != null) {
                    reportTransactionProgress(progressStep);
                }
            }
        });
    }

    @Override
    public void onScriptFinished(long status, String results) {
        out("onScriptFinished: " + status + " / " + results);
        Map<String, String> resultsMap = CoreSdkUtils.parseJsonResults(getGson(), results);
        String scriptName = resultsMap.get("script");
        if (scriptName != null
                && (scriptName.equals("payment")
                || scriptName.equals("remote_payment"))) {
            if (!isTransactionOutcome) {
                // transaction finish
                String errorMessage = resultsMap.get("error");
                // Positive statuses are turned into -1 so they go to the error branch of
                // onTransactionFinished; e.g. status 1 here with no outcome yet would otherwise be
                // reported as success, while 0 or -2 pass through unchanged.
                if (status > 0) {
                    out("Warning: onScriptFinished with status " + status + ", marking it as script result failure.");
                    status = -1;
                }
                onTransactionFinished(status, errorMessage);
            }
            // Set even when an outcome was already reported, because it only gates the
            // connection-closed notification.
            isPaymentScriptFinished = true;
        } else {
            // Reached for any other script name and for a missing one, and always reports a
            // failure, whatever the status.
            onTransactionFinished(-1, SCRIPT_RESULT_ERROR);
            Logger.e(4, "Missing handling of script " + scriptName);
        }
    }

    @Override
    public long onVerificationRequested(long cv2Status, long addressStatus, long zipcodeStatus) {
        // Method not needed for the Core manager
        return 0;
    }

    @Override
    public boolean verifySignatureOnTerminal() {
        // The customer signature is collected by the application, not on the terminal
        return false;
    }

    @Override
    public long onSignatureRequested() {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                out("Signature requested by the card reader.");
                logProgressEvent("SIGNATURE_REQUIRED");
                logCardTransactionDuration("DURATION_SIGNATURE_HANDLING");
                requestCustomerSignature();
            }
        });

        // Signature collection is handled by other thread
        signatureCollectionResult = 1;
        // A new ConditionVariable starts closed, so block() returns only after
        // doOnCustomerSignatureCollected or doOnCustomerSignatureFailedToCollect calls open().
        signatureBlockingVariable = new ConditionVariable();
        signatureBlockingVariable.block();

        // The default of 1 is returned when the app opens the variable without setting a result.
        return signatureCollectionResult;
    }

    @Override
    public void onTransactionOutcome(long success, String status) {
        out("onTransactionOutcome: " + success + " / " + status);
        // Set before reporting so that the onScriptFinished that follows skips its own report;
        // e.g. outcome 1 gives success, and the later payment script finish only sets
        // isPaymentScriptFinished.
        isTransactionOutcome = true;
        onTransactionFinished(success, status);
    }

    @Override
    public void onTaskProgress(long current, long total, long remainingTime) {
        // Not listening to these events
    }

    @Override
    public void onWriteLogEntry(long severity, String message) {
        // Each entry is stamped with the local time in LogCollector's format; the severity is not
        // recorded.
        terminalLog.append(LogCollector.LOG_DATE_FORMAT.format(new Date()));
        terminalLog.append(": ");
        terminalLog.append(message);
        terminalLog.append("\n");
    }

    @Override
    public void cancelTransaction() {
        // The base class handles its own cancel first; the executor is cancelled only if one
        // exists, and isCancelled is set only in that case.
        super.cancelTransaction();

        logProgressEvent(EVENT_APPLICATION_CANCEL);

        if (executor != null) {
            // Set before cancel() so the worker thread sees it when startPayment returns with an
            // error.
            isCancelled = true;
            executor.cancel();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void doOnCustomerSignatureCollected(Bitmap signature) {
        // 0 tells the executor the signature was collected; the bitmap itself is not passed on
        // here.
        signatureCollectionResult = 0;
        signatureBlockingVariable.open();
    }

    @Override
    public void doOnCustomerSignatureFailedToCollect(boolean merchantDeclined) {
        // 2 when the merchant declined the signature, 1 for any other failure to collect it.
        signatureCollectionResult = merchantDeclined ? 2 : 1;
        signatureBlockingVariable.open();
    }

    private void startTransaction(PaymentData transactionData) {
        // Cleared before the thread starts so a cancel from an earlier transaction is not applied
        // to this one, and a cancel right after this call is not lost.
        isCancelled = false;
        // startPayment blocks until the payment ends, so it runs on its own thread while the
        // executor's callbacks report progress and results.
        Thread transactionRunnableThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the executor field when the thread runs, not when it was created.
                ExecutionResult executionResult = executor.startPayment(transactionData);
                checkTransactionResult(executionResult);
            }
        });

        transactionRunnableThread.start();
    }

    private void checkTransactionResult(ExecutionResult executionResult) {
        // A zero error code leaves all reporting to the callbacks; only a nonzero code is reported
        // here, on the worker thread.
        if ((int) executionResult.getErrorCode() != 0) {
            // A cancel takes precedence over the error code, and the executor's error info is
            // passed as the message.
            if (isCancelled) {
                onTransactionFailed(
                        new TransactionError(
                                TransactionError.Error.TRANSACTION_CANCELLED,
                                executionResult.getErrorInfo()
                        ),
                        true
                );
                return;
            }

            switch ((int) executionResult.getErrorCode()) {
                // Code 4 becomes CARD_READER_FAILED_TO_CONNECT with the reader name; every other
                // nonzero code becomes GENERAL_ERROR carrying the executor's error info.
                case 4:
                    // Card reader connection error
                    Logger.e(4, executionResult.getErrorInfo());
                    onTransactionFailed(
                            new TransactionError(
                                    TransactionError.Error.CARD_READER_FAILED_TO_CONNECT,
                                    "Cannot connect to " + cardReaderName),
                            true
                    );
                    break;

                default:
                    Logger.e(4, executionResult.getErrorInfo());
                    onTransactionFailed(
                            new TransactionError(
                                    TransactionError.Error.GENERAL_ERROR,
                                    executionResult.getErrorInfo()),
                            true
                    );
            }
        }
    }

    /**
     * Maps sale types to the executor's numeric transaction codes; any other constant gives -1,
     * which connectToReaderAndChargeAmount rejects.
     */
    private long getTransactionType(Sale.TransactionType transactionType) {
        switch (transactionType) {
            case AUTHORIZATION:
                return 1;

            case PURCHASE:
                return 3;

            case REFUND:
                return 4;

            case CAPTURE:
                return 2;

            case ACCOUNT_VERIFICATION:
                return 5;

            default:
                return -1;
        }
    }

    /**
     * ManualEntry gives 1, MOTO gives 2, and Standard or any other mode gives 0.
     */
    private long getCardEntryMode(CardEntryMode cardEntryMode) {
        switch (cardEntryMode) {
            case ManualEntry:
                return 1;
            case MOTO:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * There is no default branch, so an unlisted mode returns 0 from the line after the switch;
     * the mode must not be null, or the switch throws NullPointerException.
     */
    private long getGratuityMode(GratuityMode gratuityMode) {
        switch (gratuityMode) {
            case MERCHANT_DEFAULT:
                return 1;
            case GRATUITY_AMOUNT:
                return 2;
            case GRATUITY_PERCENTAGE:
                return 3;
            case TOTAL_AMOUNT:
                return 4;
            case PERCENTAGE_MENU:
                return 5;
            case PERCENTAGE_OR_AMOUNT_MENU:
                return 6;
        }
        return 0;
    }

    private void onTransactionFinished(final long status, final String errorMessage) {
        // Posted to the main handler, so results from the worker thread and the callback thread
        // are all delivered on one thread; 1 is success, -2 a cancel, 2 an unknown state, and
        // anything else is mapped by messageToChargeError.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                switch ((int)status) {
                    case 1:
                        out("Sdk returns: Transaction succeeded.");
                        logProgressEvent("TRANSACTION_SUCCESS");
                        onTransactionSucceeded(true);
                        break;

                    case -2:
                        out("Sdk returns: cancelled");
                        onTransactionFailed(new TransactionError(
                                TransactionError.Error.TRANSACTION_CANCELLED, null), true);
                        break;

                    case 2:
                        out("Sdk returns: unknown state");
                        onTransactionFailed(new TransactionError(
                                TransactionError.Error.ERROR_TRANSACTION_STATE_UNKNOWN,
                                "Transaction ended in unknown state."), true);
                        break;

                    default:
                        // E.g. status -1 with "NOT_AUTHORIZED" is logged and becomes
                        // TRANSACTION_DECLINED.
                        out("Sdk returns error: " + errorMessage);
                        logProgressEvent(errorMessage);
                        logErrorEvent(errorMessage);
                        onTransactionFailed(
                                messageToChargeError(errorMessage),
                                true);
                        break;
                }
            }
        });

    }

    private TransactionError messageToChargeError(final String errorMessage) {

        if (ERROR_CARD_READER_FAILED_TO_CONNECT.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.CARD_READER_FAILED_TO_CONNECT,
                    null);
        }
        if (ERROR_CARD_READER_DISCONNECTED.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.CARD_READER_DISCONNECTED,
                    null);
        }
        if (ERROR_PAYMENT_GATEWAY_ERROR.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.PAYMENT_GATEWAY_ERROR,
                    null);
        }
        if (NETWORK_ERROR.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.NETWORK_ERROR,
                    null);
        }
        if (TRANSACTION_VOID.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.TRANSACTION_VOID,
                    null);
        }
        // A plain cancel and a void the user cancelled on the terminal both become
        // TRANSACTION_CANCELLED.
        if (TRANSACTION_CANCELLED.equals(errorMessage)
                || TRANSACTION_VOID_USER_CANCELLED_ON_TERMINAL.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.TRANSACTION_CANCELLED,
                    null);
        }
        if (FAILED_TO_COLLECT_SIGNATURE.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.SIGNATURE_ERROR,
                    null);
        }
        if (NOT_AUTHORIZED.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.TRANSACTION_DECLINED,
                    null);
        }
        // Still a decline, but with the INVALID_OR_EXPIRED_CARD reason and no message.
        if (INVALID_CARD.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.TRANSACTION_DECLINED,
                    TransactionError.Reason.INVALID_OR_EXPIRED_CARD,
                    null);
        }
        if (NOT_AUTHORIZED_KEEP_CARD.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.TRANSACTION_DECLINED_KEEP_CARD,
                    null);
        }
        if (READER_UPDATE_REQUIRED.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.CARD_READER_UPDATE_REQUIRED,
                    null);
        }
        if (SCRIPT_RESULT_ERROR.equals(errorMessage)) {
            return new TransactionError(
                    TransactionError.Error.GENERAL_ERROR,
                    "Invalid script");
        }
        // Unknown text is logged, then reported as a decline carrying that text.
        Logger.e(4, "Invalid error message: " + errorMessage);
        return new TransactionError(TransactionError.Error.TRANSACTION_DECLINED, errorMessage);
    }

    private TransactionProgressStep messageToTransactionProgressStep(final int event) {
        // Maps notification IDs to progress steps; a null return means the event is recognized but
        // reports no step, and some cases also mark a duration or log an error.
        switch (event) {
            case -21:
                // Connection closed by the card reader after the payment script finished
                return TransactionProgressStep.PROCESSING_FINISHED;

            case 31:
                return null;          // NOP

            case 37:
                return TransactionProgressStep.PROCESSING_ON_REMOTE_TERMINAL;

            case 1:
                return null;          // NOP

            case 2:
                // Marks the processing duration as a side effect before the step is returned.
                logCardTransactionDuration("DURATION_PROCESSING");
                return TransactionProgressStep.PROCESSING;

            case 3:
            case 6:
                return TransactionProgressStep.CONNECTING_TO_READER;

            case 4:
                return TransactionProgressStep.CONNECTING_TO_READER_UPDATING;

            case 5:
                return null;          // NOP

            case 7:
                return TransactionProgressStep.CONNECTING_TO_READER_WAITING_FOR_READER;

            case 8:
                return null;          // NOP

            case 9:
                return TransactionProgressStep.PROCESSING_FINISHING_UP;

            // These four IDs all mean waiting for the card and each marks the card-present
            // duration.
            case 10:
            case 17:
            case 18:
            case 19:
                logCardTransactionDuration("DURATION_CARD_PRESENT_REQUESTED");
                return TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_PRESENTATION;

            case 11:
                return null;          // NOP

            case 12:
                return TransactionProgressStep.PROCESSING_WAITING_FOR_PIN;

            case 13:
                // Logged as an error, but no progress step is reported.
                Logger.e(4, "PIN LOCKED");
                return null;          // NOP

            case 14:
                return TransactionProgressStep.PROCESSING_WAITING_FOR_DCC_SELECTION;

            case 15:
                return TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_REMOVAL;

            case 16:
                return TransactionProgressStep.PROCESSING_WAITING_SEE_CONSUMER_DEVICE;

            case 20:
                return TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_DATA;

            case 21:
            case 22:
                return null;          // NOP

            case 23:
                return TransactionProgressStep.PROCESSING_WAITING_FOR_GRATUITY;

            default:
                // An unlisted ID is logged and ignored, so a new executor event has no effect on
                // progress until a case is added here.
                Logger.e(4, "Invalid transaction progress step: " + event);
                return null;
        }
    }

    private Gson getGson() {
        // Uses the API's Gson so script results are parsed with the same configuration as the API.
        return api.getGson();
    }
}
