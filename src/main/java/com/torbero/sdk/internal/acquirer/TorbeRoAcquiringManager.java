/*
 * Drives card-present transactions through a Miura card reader and turns its string callbacks into
 * the SDK's progress steps and errors. connectToReader builds a MiuraCardReader for a Bluetooth or
 * TCP reader, gives it payment gateway settings with a key store loaded from a raw resource, and
 * connects; every failure path leaves miuraDevice null. Charges, refunds, captures and top-ups all
 * go through connectToReaderAndChargeAmount, which maps the sale type, card entry mode and
 * gratuity mode to the reader's values, scales the amount to minor units and starts chargeAmount
 * with a listener. Each listener callback is posted to the main handler, where message strings are
 * matched against the constants below to report progress, request a signature, play beeps, or end
 * the transaction as succeeded or failed. Signature results, cancellation, terminal log and
 * cleanup all act on the shared miuraDevice field, each checking it for null first.
 */
package com.torbero.sdk.internal.acquirer;

import android.content.Context;
import android.graphics.Bitmap;

import com.torbero.sdk.CardEntryMode;
import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.GratuityMode;
import com.torbero.sdk.R;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.model.Merchant;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.Sale;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.internal.utils.Logger;
import com.torbero.sdk.internal.utils.Utils;
import com.miurasystems.mpi.MiuraCardReader;
import com.miurasystems.mpi.error.DeviceNotFound;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Implements the acquiring by connecting to the configured
 * Miura card reader and following its guidance.
 */
public final class TorbeRoAcquiringManager extends AcquiringManager {

    /**
     * Merchant given at construction; its current locale's language is passed to the reader's
     * payment gateway connection in connectToReader.
     */
    private Merchant merchant;
    /**
     * Reader created by connectToReader and used by every later call. It is null when no reader
     * was selected, the connection failed, or cleanup ran, and each use checks for that.
     */
    private MiuraCardReader miuraDevice;

    // Progress events
    private static final String CARD_READER_CONNECTING = "CARD_READER_CONNECTING";
    /**
     * Progress messages arrive from the reader as these exact strings; messageToProgressStep
     * compares them with equals, so a string spelled differently falls through to the "Invalid
     * progress step" log and reports no step.
     */
    private static final String CARD_READER_CONFIGURATION_UPDATE_STARTED = "CARD_READER_CONFIGURATION_UPDATE_STARTED";
    private static final String CARD_READER_CONFIGURATION_CHECK = "CARD_READER_CONFIGURATION_CHECK";
    private static final String CARD_READER_RESTARTING = "CARD_READER_RESTARTING";
    private static final String CARD_DATA_READ = "CARD_DATA_READ";
    private static final String TAP_INSERT_OR_SWIPE_CARD = "TAP_INSERT_OR_SWIPE_CARD";
    private static final String INSERT_CARD = "INSERT_CARD";
    private static final String INSERT_OR_SWIPE_CARD = "INSERT_OR_SWIPE_CARD";
    private static final String UNSUPPORTED_CARD_READ = "UNSUPPORTED_CARD_READ";
    private static final String ENTER_CARD_DATA = "ENTER_CARD_DATA";
    private static final String PIN_ENTRY_STARTED = "PIN_ENTRY_STARTED";
    private static final String PIN_ENTRY_COMPLETED = "PIN_ENTRY_COMPLETED";
    private static final String GRATUITY_ENTRY_STARTED = "GRATUITY_ENTRY_STARTED";
    private static final String GRATUITY_ENTRY_COMPLETED = "GRATUITY_ENTRY_COMPLETED";
    private static final String GRATUITY_ENTRY_CANCELLED = "GRATUITY_ENTRY_CANCELLED";
    /**
     * The TIP_ strings are matched together with their GRATUITY_ counterparts in
     * messageToProgressStep, so either form gives the same result.
     */
    @Deprecated
    private static final String TIP_ENTRY_STARTED = "TIP_ENTRY_STARTED";
    @Deprecated
    private static final String TIP_ENTRY_COMPLETED = "TIP_ENTRY_COMPLETED";
    @Deprecated
    private static final String TIP_ENTRY_CANCELLED = "TIP_ENTRY_CANCELLED";
    private static final String PROMPT_DCC_CHOICE = "PROMPT_DCC_CHOICE";
    private static final String SEE_CONSUMER_DEVICE = "SEE_CONSUMER_DEVICE";
    private static final String PROMPT_REMOVE_CARD = "PROMPT_REMOVE_CARD";
    private static final String FINISHING_UP = "FINISHING_UP";
    private static final String DCC_CHOICE_COMPLETED = "DCC_CHOICE_COMPLETED";

    // Error events
    private static final String TRANSACTION_CANCELLED = "TRANSACTION_CANCELLED";
    /**
     * Error strings from the reader's onError callback, turned into TransactionError values by
     * messageToChargeError; a string not listed here becomes a plain decline carrying the raw
     * message.
     */
    private static final String ERROR_CARD_READER_FAILED_TO_CONNECT = "ERROR_CARD_READER_FAILED_TO_CONNECT";
    private static final String ERROR_CARD_READER_DISCONNECTED = "ERROR_CARD_READER_DISCONNECTED";
    private static final String ERROR_PAYMENT_GATEWAY_ERROR = "ERROR_PAYMENT_GATEWAY_ERROR";
    private static final String TRANSACTION_VOID = "TRANSACTION_VOID";
    private static final String TRANSACTION_VOID_USER_CANCELLED_ON_TERMINAL = "TRANSACTION_VOID_USER_CANCELLED_ON_TERMINAL";
    private static final String NETWORK_ERROR = "NETWORK_ERROR";
    private static final String FAILED_TO_COLLECT_SIGNATURE = "FAILED_TO_COLLECT_SIGNATURE";
    private static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
    private static final String NOT_AUTHORIZED_KEEP_CARD = "NOT_AUTHORIZED_KEEP_CARD";
    private static final String INVALID_CARD = "INVALID_CARD";

    // Progress events for logging
    private static final String EVENT_APPLICATION_CANCEL = "APPLICATION_CANCEL";

    /**
     * Passes context, API and user to the base class, keeps the merchant for the gateway locale,
     * and sets the inherited log tag and manager type fields.
     */
    public TorbeRoAcquiringManager(final Context context, final ACPrivateAPI api, final User user, Merchant merchant) {
        super(context, api, user);
        this.merchant = merchant;

        logTag = "[ACPMGW] ";
        acquiringManagerType = Type.AGENT_CASH;
    }

    /**
     * All four card-present operations share one path; which kind of operation the reader performs
     * comes from transactionParams.saleType, not from which of these methods was called.
     */
    @Override
    protected void doChargePaymentAmount(final Payment payment, final AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentRefund(final Payment payment, final AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentCapture(final Payment payment, final AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentTopUp(final Payment payment, final AcquiringTransactionParams transactionParams) {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    /**
     * Leaves miuraDevice holding a connected reader, or null on every failure path, so a later
     * charge fails with CARD_READER_FAILED_TO_CONNECT. Only the MIURA_MPI model over Bluetooth or
     * TCP is handled.
     */
    @Override
    protected void connectToReader(CardReaderParameters cardReaderDevice, final boolean useSubMerchant) {

        // No reader selected: miuraDevice is cleared and the method returns without throwing; a
        // later connectToReaderAndChargeAmount then reports a failed connection.
        if (cardReaderDevice == null) {
            final String msg = "TorbeRoAcquiringManager: cardReaderDevice is null, will work only for CNP transactions.";
            Logger.e(4, msg);
            out("selected cardReaderDevice is null");
            miuraDevice = null;
            return;
        }

        if (cardReaderDevice.getModel() == CardReaderParameters.Model.MIURA_MPI) {
            try {
                // Bluetooth needs only the address, TCP also the port. Any other connection type
                // is thrown as DeviceNotFound so it takes the same catch path as a missing device.
                switch (cardReaderDevice.getConnectionType()) {
                case BLUETOOTH:
                    miuraDevice = new MiuraCardReader(cardReaderDevice.getAddress(), cardReaderDevice.getKeepAlive());
                    break;
                case TCP:
                    miuraDevice = new MiuraCardReader(cardReaderDevice.getAddress(), cardReaderDevice.getPort(), cardReaderDevice.getKeepAlive());
                    break;
                default:
                    throw new DeviceNotFound("Not supporting connection type: " + cardReaderDevice.getConnectionType() + " for Miura device.");
                }

                // Gateway settings are handed to the reader before connect(): host and port, the
                // key store from getKeyStore, the merchant locale's language, and the acquirer's
                // username and password.
                miuraDevice.setPaymentGatewayConnection(
                    "q.gateway.example",
                    80,
                    getKeyStore(),
                    merchant.getCurrentLocale().getLanguage(),
                    getAcquirer().getUsername(),
                    getAcquirer().getPassword()
                );

                miuraDevice.connect();
            } catch (DeviceNotFound e) {
                // Only DeviceNotFound is caught; the reference is cleared so no half-built reader
                // is used by later calls.
                Logger.ex(4, "Device not found: ", e);
                out("Could not find a Miura device " + cardReaderDevice.getName() + " of connection type: " + cardReaderDevice.getConnectionType());
                miuraDevice = null;
            }
        } else {
            // Models other than MIURA_MPI are not supported: the reason is logged and printed, and
            // miuraDevice is cleared.
            final String msg = "TorbeRoAcquiringManager: could not find a " + cardReaderDevice.getModel()+ " device " + cardReaderDevice.getName() + " of connection type: " + cardReaderDevice.getConnectionType();
            Logger.e(4, msg);
            out(msg);
            miuraDevice = null;
        }
    }

    /**
     * Cancels any payment in progress on the reader but keeps the miuraDevice reference; cleanup
     * is what clears the field.
     */
    @Override
    protected void disconnectFromReader() {
        out("Disconnecting from reader.");
        if (miuraDevice != null) {
            miuraDevice.cancelPayment();
        }
    }

    /**
     * Reads the version statically from the Miura library, so it works even when no reader is
     * connected.
     */
    @Override
    protected String getTerminalSdkVersionName() {
        return MiuraCardReader.getVersionName();
    }

    /**
     * Validates and converts the parameters, then starts one chargeAmount call whose listener
     * drives the rest of the transaction. Failures found before the reader is called go straight
     * to onTransactionFailed; later outcomes arrive through the listener.
     */
    private void connectToReaderAndChargeAmount(final Payment payment, final AcquiringTransactionParams transactionParams) {
        // Used only in the failure message at the end when no reader is held; "(null)" is printed
        // when no device was selected.
        String deviceName = transactionParams.cardReaderDevice == null ? "(null)" : transactionParams.cardReaderDevice.getName();

        if (miuraDevice != null) {

            // Sale types other than the five mapped in getTransactionType give null, which fails
            // the transaction with GENERAL_ERROR before the reader is touched.
            MiuraCardReader.TransactionType transactionType = getTransactionType(transactionParams.saleType);
            if (transactionType == null) {
                out("Invalid transaction type " + transactionParams.transactionType);
                onTransactionFailed(new TransactionError(TransactionError.Error.GENERAL_ERROR, "Invalid transaction type: " + transactionParams.transactionType), true);
                return;
            }

            long currencyNumber = transactionParams.currency.getNumber();
            // Entry mode defaults to Standard (0) and is replaced only when the caller set one;
            // for example ManualEntry gives 2.
            int forceCardEntryMode = getCardEntryMode(CardEntryMode.Standard);
            if (transactionParams.cardEntryMode != null) forceCardEntryMode = getCardEntryMode(transactionParams.cardEntryMode);
            // The amount is scaled to the currency's minor units, so 12.34 EUR becomes 1234, 1234
            // JPY stays 1234 and 1.234 KWD becomes 1234. longValueExact throws ArithmeticException
            // if a non-zero digit remains after the currency's decimal places (12.345 EUR gives
            // 1234.5) or if the result does not fit in a long.
            long amountInMinorUnits = transactionParams.amount.movePointRight(transactionParams.currency.getFractionDigits()).longValueExact();

            // CONNECTING_TO_READER is reported before chargeAmount starts; the reader's own
            // progress messages then move the step on.
            reportTransactionProgress(TransactionProgressStep.CONNECTING_TO_READER);
            // getGratuityMode switches on transactionParams.gratuityMode, so a null gratuity mode
            // throws NullPointerException here before the reader is called.
            miuraDevice.chargeAmount(amountInMinorUnits, currencyNumber, payment.getId(), payment.getOriginalPaymentId(),
                    transactionParams.installmentsCount, transactionType, forceCardEntryMode, getGratuityMode(transactionParams.gratuityMode), new MiuraCardReader.CardReaderListener() {
                @Override
                public void onComplete(final String message) {
                    // Each callback re-posts its work to the main handler, so the base-class
                    // methods run on that handler's thread in posting order, whatever thread the
                    // reader calls from.
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            out("Miura device returns: " + message);
                            // Only the exact string SUCCESS counts as success; any other
                            // completion message is logged as both a progress and an error event
                            // and fails with ERROR_TRANSACTION_STATE_UNKNOWN rather than as a
                            // decline.
                            if (message.equals("SUCCESS")) {
                                logProgressEvent("TRANSACTION_SUCCESS");
                                onTransactionSucceeded(true);
                            } else {
                                logProgressEvent(message);
                                logErrorEvent(message);
                                onTransactionFailed(new TransactionError(TransactionError.Error.ERROR_TRANSACTION_STATE_UNKNOWN, "Transaction ended in unknown state."), true);
                            }
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            out("Miura device returns: " + message);
                            logProgressEvent(message);
                            logErrorEvent(message);
                            // The raw message is logged first, then mapped; for example
                            // NOT_AUTHORIZED_KEEP_CARD becomes TRANSACTION_DECLINED_KEEP_CARD,
                            // while an unlisted string becomes TRANSACTION_DECLINED with the
                            // message as its text.
                            TransactionError e = messageToChargeError(message);
                            onTransactionFailed(e, true);
                        }
                    });
                }

                @Override
                public void onProgress(final String message) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            out(message);
                            logProgressEvent(message);
                            // An unsupported card also plays the error beep here, and still maps
                            // to the waiting-for-card step below.
                            if (UNSUPPORTED_CARD_READ.equals(message)) Utils.soundBeep(getContext(), R.raw.beep_error);
                            TransactionProgressStep progressStep = messageToProgressStep(message);
                            // messageToProgressStep returns null for completion events and unknown
                            // strings, so those report no step.
                            if (progressStep != null) reportTransactionProgress(progressStep);
                        }
                    });
                }

                @Override
                public void onSignatureRequired() {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            out("Signature requested by the card reader.");
                            logProgressEvent("SIGNATURE_REQUIRED");
                            // The signature duration is logged before requesting the signature;
                            // the result goes back to the reader through
                            // doOnCustomerSignatureCollected or
                            // doOnCustomerSignatureFailedToCollect.
                            logCardTransactionDuration("DURATION_SIGNATURE_HANDLING");
                            requestCustomerSignature();
                        }
                    });
                }

                @Override
                public void onBeep(final boolean success) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            logProgressEvent("BEEP_"+(success ? "SUCCESS" : "ERROR"));
                            // Only a success beep logs the processing duration; the CARD_DATA_READ
                            // progress message logs the same duration name.
                            if (success) logCardTransactionDuration("DURATION_PROCESSING");
                            out((success ? "Success" : "Error")+" beep.");
                            Utils.soundBeep(getContext(), success ? R.raw.beep_success : R.raw.beep_error);
                        }
                    });
                }
            });
        } else {
            // No reader held: fails at once with CARD_READER_FAILED_TO_CONNECT, naming the device
            // from the parameters.
            onTransactionFailed(new TransactionError(TransactionError.Error.CARD_READER_FAILED_TO_CONNECT, "Cannot connect to " + deviceName), true);
        }
    }

    /**
     * The base class handles cancellation first, then the application cancel is logged and the
     * reader, if held, is asked to stop its payment.
     */
    @Override
    public void cancelTransaction() {
        super.cancelTransaction();
        logProgressEvent(EVENT_APPLICATION_CANCEL);
        if (miuraDevice != null) {
            miuraDevice.cancelPayment();
        }
    }

    @Override
    protected void cleanup() {
        // Dropping the reference turns every later null-checked call into a no-op, and the next
        // charge fails unless connectToReader runs again.
        miuraDevice = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * The bitmap itself is not sent; the reader is only told that a signature was collected.
     */
    @Override
    public void doOnCustomerSignatureCollected(Bitmap signature) {
        if (miuraDevice != null) miuraDevice.onCustomerSignatureCollected(MiuraCardReader.SignatureCollectionResult.COLLECTED);
    }

    @Override
    public void doOnCustomerSignatureFailedToCollect(boolean merchantDeclined) {
        // A merchant decline and a plain failure to collect are reported to the reader as
        // different results.
        if (miuraDevice != null)
            miuraDevice.onCustomerSignatureCollected
                 (merchantDeclined ? MiuraCardReader.SignatureCollectionResult.MERCHANT_DECLINED
                                   : MiuraCardReader.SignatureCollectionResult.NOT_COLLECTED);
    }

    @Override
    public boolean verifySignatureOnTerminal() {
        // Returns false regardless of reader or transaction state.
        return false;
    }

    @Override
    protected String getTerminalLog() {
        // An empty string is returned when no reader is held, so callers get a log string without
        // checking for a reader.
        if (miuraDevice == null) return "";
        return miuraDevice.getTerminalLog();
    }

    /**
     * Any sale type other than these five returns null, which the caller treats as an invalid
     * transaction type; a null argument throws NullPointerException from the switch.
     */
    private MiuraCardReader.TransactionType getTransactionType(final Sale.TransactionType transactionType) {
        switch (transactionType) {
        case AUTHORIZATION:
            return MiuraCardReader.TransactionType.AUTHORIZE;
        case PURCHASE:
            return MiuraCardReader.TransactionType.CHARGE;
        case REFUND:
            return MiuraCardReader.TransactionType.REFUND;
        case CAPTURE:
            return MiuraCardReader.TransactionType.CAPTURE;
        case ACCOUNT_VERIFICATION:
            return MiuraCardReader.TransactionType.ACCOUNT_VERIFICATION;
        default:
            return null;
        }
    }

    /**
     * Maps a progress string to a step, or null when nothing should be reported. Two branches also
     * log a card transaction duration, so the order in which progress messages arrive shapes the
     * recorded timings.
     */
    private TransactionProgressStep messageToProgressStep(final String progressStep) {
        // Connecting and configuration check share one step; CARD_READER_CONFIGURATION_CHECK after
        // CARD_READER_CONNECTING keeps reporting CONNECTING_TO_READER.
        if (CARD_READER_CONNECTING.equals(progressStep) || CARD_READER_CONFIGURATION_CHECK.equals(progressStep)) {
            return TransactionProgressStep.CONNECTING_TO_READER;

        } else if (CARD_READER_CONFIGURATION_UPDATE_STARTED.equals(progressStep)) {
            return TransactionProgressStep.CONNECTING_TO_READER_UPDATING;

        } else if (CARD_READER_RESTARTING.equals(progressStep)) {
            return TransactionProgressStep.CONNECTING_TO_READER_WAITING_FOR_READER;

        } else if (CARD_DATA_READ.equals(progressStep)) {
            logCardTransactionDuration("DURATION_PROCESSING");
            return TransactionProgressStep.PROCESSING;

        } else if (TAP_INSERT_OR_SWIPE_CARD.equals(progressStep) || INSERT_OR_SWIPE_CARD.equals(progressStep) || INSERT_CARD.equals(progressStep) || UNSUPPORTED_CARD_READ.equals(progressStep)) {
            // All four card prompts, an unsupported card read among them, return the same waiting
            // step and log the same duration each time one arrives.
            logCardTransactionDuration("DURATION_CARD_PRESENT_REQUESTED");
            return TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_PRESENTATION;

        } else if (PIN_ENTRY_STARTED.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_WAITING_FOR_PIN;

        } else if (SEE_CONSUMER_DEVICE.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_WAITING_SEE_CONSUMER_DEVICE;

        } else if (PROMPT_REMOVE_CARD.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_REMOVAL;

        } else if (ENTER_CARD_DATA.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_DATA;

        } else if (PIN_ENTRY_COMPLETED.equals(progressStep)) {
            // PIN completion returns null, so no step is reported for it.
            return null;

        } else if (TIP_ENTRY_STARTED.equals(progressStep) || GRATUITY_ENTRY_STARTED.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_WAITING_FOR_GRATUITY;

        } else if (PROMPT_DCC_CHOICE.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_WAITING_FOR_DCC_SELECTION;

        } else if (TIP_ENTRY_COMPLETED.equals(progressStep) || TIP_ENTRY_CANCELLED.equals(progressStep) || GRATUITY_ENTRY_COMPLETED.equals(progressStep) || GRATUITY_ENTRY_CANCELLED.equals(progressStep) || DCC_CHOICE_COMPLETED.equals(progressStep)) {
            return null;

        } else if (FINISHING_UP.equals(progressStep)) {
            return TransactionProgressStep.PROCESSING_FINISHING_UP;

        } else {
            // Unknown strings are only logged and fall through to return null; they do not fail
            // the transaction.
            Logger.e(4, "Invalid progress step: " + progressStep);
        }

        return null;
    }

    /**
     * Maps an onError string to a TransactionError. Matching is exact and case-sensitive, and a
     * null message reaches the final branch because every check calls equals on the constant.
     */
    private TransactionError messageToChargeError(final String errorMessage) {
        if (ERROR_CARD_READER_FAILED_TO_CONNECT.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.CARD_READER_FAILED_TO_CONNECT, null);
        } else if (ERROR_CARD_READER_DISCONNECTED.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.CARD_READER_DISCONNECTED, null);
        } else if (ERROR_PAYMENT_GATEWAY_ERROR.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.PAYMENT_GATEWAY_ERROR, null);
        } else if (NETWORK_ERROR.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.NETWORK_ERROR, null);
        } else if (TRANSACTION_VOID.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.TRANSACTION_VOID, null);
        } else if (TRANSACTION_CANCELLED.equals(errorMessage) || TRANSACTION_VOID_USER_CANCELLED_ON_TERMINAL.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.TRANSACTION_CANCELLED, null);
        } else if (FAILED_TO_COLLECT_SIGNATURE.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.SIGNATURE_ERROR, null);
        } else if (NOT_AUTHORIZED.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.TRANSACTION_DECLINED, null);
        } else if (INVALID_CARD.equals(errorMessage)) {
            // INVALID_CARD stays a decline but adds the INVALID_OR_EXPIRED_CARD reason.
            return new TransactionError(TransactionError.Error.TRANSACTION_DECLINED, TransactionError.Reason.INVALID_OR_EXPIRED_CARD, null);
        } else if (NOT_AUTHORIZED_KEEP_CARD.equals(errorMessage)) {
            return new TransactionError(TransactionError.Error.TRANSACTION_DECLINED_KEEP_CARD, null);
        } else {
            Logger.e(4, "Invalid error message: " + errorMessage);
            // Unlisted strings become a decline whose message is the raw reader string, after an
            // error log.
            return new TransactionError(TransactionError.Error.TRANSACTION_DECLINED, errorMessage);
        }
    }

    /**
     * Loads a BKS key store from the torbero_pg raw resource for the gateway connection. Each
     * failure is only logged: if getInstance fails the result is null, and if load fails the
     * KeyStore object is returned without its contents loaded.
     */
    private KeyStore getKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("BKS");
            final InputStream fin = getContext().getResources().openRawResource(R.raw.torbero_pg);
            final char[] password = "PASSWORD".toCharArray();
            keyStore.load(fin, password);
        } catch (KeyStoreException e) {
            Logger.ex(4, "TLS key store initialization failed: ", e);
        } catch (CertificateException e) {
            Logger.ex(4, "TLS key store initialization failed: ", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.ex(4, "TLS key store initialization failed: ", e);
        } catch (IOException e) {
            Logger.ex(4, "TLS key store initialization failed: ", e);
        }

        return keyStore;
    }

    /**
     * Converts the entry mode to the integer the reader's chargeAmount takes: Standard and any
     * unlisted mode give 0, MOTO 1, ManualEntry 2.
     */
    private int getCardEntryMode(final CardEntryMode cardEntryMode) {
        switch (cardEntryMode) {
        case Standard:
            return 0;
        case MOTO:
            return 1;
        case ManualEntry:
            return 2;

        default:
            return 0;
        }
    }

    /**
     * Maps each SDK gratuity mode to the reader's; unlisted values fall back to NO_TIP, the same
     * as OFF.
     */
    private MiuraCardReader.GratuityMode getGratuityMode(final GratuityMode gratuityMode) {
        switch (gratuityMode) {
            case OFF:
                return MiuraCardReader.GratuityMode.NO_TIP;
            case MERCHANT_DEFAULT:
                return MiuraCardReader.GratuityMode.USE_FROM_MERCHANT;
            case GRATUITY_AMOUNT:
                return MiuraCardReader.GratuityMode.TIP_AMOUNT;
            case GRATUITY_PERCENTAGE:
                return MiuraCardReader.GratuityMode.TIP_PERCENTAGE;
            case TOTAL_AMOUNT:
                return MiuraCardReader.GratuityMode.TIP_TOTAL_AMOUNT;
            case PERCENTAGE_MENU:
                return MiuraCardReader.GratuityMode.TIP_PERCENTAGE_MENU;
            case PERCENTAGE_OR_AMOUNT_MENU:
                return MiuraCardReader.GratuityMode.TIP_PERCENTAGE_OR_AMOUNT_MENU;
            default:
                return MiuraCardReader.GratuityMode.NO_TIP;
        }
    }
}
