/*
 * Drives a Floe smart terminal through a proxy: connectToReader creates a proxy bound to the
 * merchant id and the reader address, and the four charge, refund, capture and top-up entry points
 * all hand the amount, currency, payment id and mapped modes to it. The terminal answers through
 * one shared listener whose callbacks are re-posted onto the handler from getMainHandler, then
 * turned into the base class's success, failure, progress and signature calls. The floeDevice
 * field is the state every method shares; it stays null until a FLOE_TERMINAL reader is connected
 * and is checked before each use. Signature results and cancellation are passed back to the same
 * proxy.
 */
package com.torbero.sdk.internal.acquirer;

import android.content.Context;
import android.graphics.Bitmap;

import com.torbero.sdk.CardEntryMode;
import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.GratuityMode;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionParameters;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.model.Merchant;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.internal.utils.Logger;
import com.torbero.smartterminal.FloeSmartTerminal;
import com.torbero.smartterminal.FloeTerminalProxy;

/**
 * AcquiringManager that works with Floe terminals.
 * Can handle only CardReaderParameters devices with Model = CardReaderParameters.Model.FLOE_TERMINAL.
 * The terminal proxy requires the merchant id, taken from the merchant passed into the constructor.
 */
public final class FitAcquiringManager extends AcquiringManager
{
    /**
     * Name logged as a progress event when the application cancels, so it appears in the same
     * event stream as the terminal's own progress strings.
     */
    private static final String EVENT_APPLICATION_CANCEL = "APPLICATION_CANCEL";

    /**
     * Only its id is read, once per connectToReader, to build each new proxy.
     */
    private Merchant merchant;
    /**
     * Null before the first connect, after cleanup, and after a connect attempt with a non-Floe
     * model; every method checks it before calling into the terminal.
     */
    private FloeTerminalProxy floeDevice;
    /**
     * A single listener instance is handed to every proxy this manager creates, so callbacks from
     * any proxy land in the same base-class flow.
     */
    private FloeTerminalProxy.FloeTerminalTransactionListener transactionListener = new FloeTerminalProxy.FloeTerminalTransactionListener()
    {
        @Override
        public void onSuccess(final String paymentId)
        {
            // Terminal callbacks are posted to the handler so the base-class state changes happen
            // on the handler's thread rather than on the thread the terminal calls back on.
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    out("Floe terminal returns: Transaction succeeded.");
                    logProgressEvent("TRANSACTION_SUCCESS");
                    // The terminal's payment id replaces the one on currentPayment before success
                    // is reported, so later steps see the id the terminal assigned.
                    currentPayment.setId(paymentId);
                    onTransactionSucceeded(true);
                }
            });
        }

        @Override
        public void onError(final String error, final String errorMessage)
        {
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    out("Floe terminal returns: " + error);
                    logProgressEvent(error);
                    logErrorEvent(error);
                    // The error string must be the exact name of a TransactionError.Error
                    // constant; Enum.valueOf throws IllegalArgumentException for any other string.
                    TransactionError transactionError = new TransactionError(TransactionError.Error.valueOf(error), errorMessage);
                    onTransactionFailed(transactionError, true);
                }
            });
        }

        @Override
        public void onProgress(final String progress)
        {
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    out(progress);
                    logProgressEvent(progress);
                    // As with errors, progress must be the exact name of a TransactionProgressStep
                    // constant, otherwise valueOf throws.
                    TransactionProgressStep progressStep = TransactionProgressStep.valueOf(progress);
                    reportTransactionProgress(progressStep);
                }
            });
        }

        @Override
        public void onSignatureVerificationRequired(final String signatureImageUrl)
        {
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    out("Floe terminal requests signature verification.");
                    // Only a URL arrives here; the terminal then waits for
                    // notifySignatureCollected, which the two signature callbacks further down
                    // send.
                    requestSignatureVerificationFromUrl(signatureImageUrl);
                }
            });
        }
    };

    /**
     * The merchant must be non-null by the time connectToReader runs, because its id is read
     * there.
     */
    public FitAcquiringManager(final Context context, final ACPrivateAPI api, final User user, Merchant merchant)
    {
        super(context, api, user);

        this.merchant = merchant;
        this.logTag = "[FIT] ";
        this.acquiringManagerType = Type.FIT;
    }

    @Override
    protected void doChargePaymentAmount(final Payment payment, final AcquiringTransactionParams transactionParams)
    {
        // All four entry points share one path; the terminal operation is picked from
        // transactionParams.transactionType, not from which entry point was called.
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentRefund(final Payment payment, final AcquiringTransactionParams transactionParams)
    {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentCapture(final Payment payment, final AcquiringTransactionParams transactionParams)
    {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void doCardPresentTopUp(final Payment payment, final AcquiringTransactionParams transactionParams)
    {
        connectToReaderAndChargeAmount(payment, transactionParams);
    }

    @Override
    protected void connectToReader(CardReaderParameters cardReaderDevice, final boolean useSubMerchant)
    {
        // Any earlier proxy is released first so two proxies are never alive at once.
        if (null != floeDevice)
        {
            floeDevice.cleanUp();
        }
        if (cardReaderDevice.getModel() == CardReaderParameters.Model.FLOE_TERMINAL)
        {
            floeDevice = new FloeTerminalProxy(merchant.getId(), cardReaderDevice.getAddress(), transactionListener);
        }
        else
        {
            // For an unsupported model the proxy is left null, so the next charge attempt fails
            // with CARD_READER_FAILED_TO_CONNECT rather than here.
            String errorMessage = "FloeAcquiringManager: could not find a " + cardReaderDevice.getModel() + " device " + cardReaderDevice.getName() + " of connection type: " + cardReaderDevice.getConnectionType();
            Logger.e(4, errorMessage);
            out(errorMessage);
            floeDevice = null;
        }
    }

    @Override
    protected void disconnectFromReader()
    {
        out("Disconnecting from reader.");
        // Cancels any payment in progress but keeps the proxy; only cleanup releases it and clears
        // the field.
        if (null != floeDevice)
        {
            floeDevice.cancelPayment();
        }
    }

    @Override
    protected String getTerminalSdkVersionName()
    {
        return FloeSmartTerminal.getVersionName();
    }

    private void connectToReaderAndChargeAmount(final Payment payment, final AcquiringTransactionParams transactionParams)
    {
        // A null result means the type has no Floe equivalent, and the transaction fails with
        // GENERAL_ERROR before any progress is reported.
        FloeSmartTerminal.TransactionType transactionType = getTransactionType(transactionParams.transactionType);
        if (transactionType == null)
        {
            out("Invalid transaction type " + transactionParams.transactionType);
            onTransactionFailed(new TransactionError(TransactionError.Error.GENERAL_ERROR, "Invalid transaction type: " + transactionParams.transactionType), true);
        }
        else
        {
            // CONNECTING_TO_READER is reported even when the proxy is missing, so the caller sees
            // it just before the connection failure.
            reportTransactionProgress(TransactionProgressStep.CONNECTING_TO_READER);
            String readerName = transactionParams.cardReaderDevice.getName();
            if (null != floeDevice)
            {
                floeDevice.doTransaction(transactionParams.amount,
                        transactionParams.currency.getCode(),
                        payment.getId(),
                        transactionParams.installmentsCount,
                        transactionType,
                        getCardEntryMode(transactionParams.cardEntryMode),
                        getGratuityMode(transactionParams.gratuityMode));
            }
            else
            {
                // Reached when connectToReader was never called, was given a non-Floe model, or
                // cleanup ran since.
                onTransactionFailed(new TransactionError(TransactionError.Error.CARD_READER_FAILED_TO_CONNECT, "Cannot connect to " + readerName), true);
            }
        }
    }

    @Override
    public void cancelTransaction()
    {
        // The base cancellation runs first, then the cancel event is logged, then the terminal is
        // told to stop its payment.
        super.cancelTransaction();

        logProgressEvent(EVENT_APPLICATION_CANCEL);
        if (null != floeDevice)
        {
            floeDevice.cancelPayment();
        }
    }

    @Override
    protected void cleanup()
    {
        if (null != floeDevice)
        {
            // The field is nulled after cleanUp so later calls skip the terminal instead of
            // reaching a released proxy.
            floeDevice.cleanUp();
            floeDevice = null;
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }

    @Override
    public boolean verifySignatureOnTerminal()
    {
        return false;
    }

    @Override
    public void doOnCustomerSignatureCollected(Bitmap bitmap)
    {
        if (null != floeDevice)
        {
            // Only the COLLECTED outcome is sent to the terminal.
            floeDevice.notifySignatureCollected(FloeSmartTerminal.SignatureCollectionResult.COLLECTED);
        }
    }

    @Override
    public void doOnCustomerSignatureFailedToCollect(boolean isDeclined)
    {
        if (null != floeDevice)
        {
            FloeSmartTerminal.SignatureCollectionResult signatureCollectionResult;
            // A merchant decline (isDeclined true) is reported as MERCHANT_DECLINED; any other
            // failure to collect is reported as NOT_COLLECTED.
            if (isDeclined)
            {
                signatureCollectionResult = FloeSmartTerminal.SignatureCollectionResult.MERCHANT_DECLINED;
            }
            else
            {
                signatureCollectionResult = FloeSmartTerminal.SignatureCollectionResult.NOT_COLLECTED;
            }

            floeDevice.notifySignatureCollected(signatureCollectionResult);
        }
    }

    @Override
    protected String getTerminalLog()
    {
        return "";
    }

    private FloeSmartTerminal.CardEntryMode getCardEntryMode(final CardEntryMode cardEntryMode)
    {
        FloeSmartTerminal.CardEntryMode result;
        // MOTO and ManualEntry map directly; Standard and any other value fall through to
        // STANDARD.
        switch (cardEntryMode)
        {
            case MOTO:
                result = FloeSmartTerminal.CardEntryMode.MOTO;
                break;
            case ManualEntry:
                result = FloeSmartTerminal.CardEntryMode.MANUAL_ENTRY;
                break;
            case Standard:
            default:
                result = FloeSmartTerminal.CardEntryMode.STANDARD;
                break;
        }
        return result;
    }

    private FloeSmartTerminal.TransactionType getTransactionType(final TransactionParameters.TransactionType transactionType)
    {
        FloeSmartTerminal.TransactionType result;
        // Seven transaction types have a Floe counterpart; any other value returns null, which the
        // caller turns into a GENERAL_ERROR failure.
        switch (transactionType)
        {
            case AUTHORIZATION:
                result = FloeSmartTerminal.TransactionType.AUTHORIZE;
                break;
            case CHARGE:
                result = FloeSmartTerminal.TransactionType.CHARGE;
                break;
            case REFUND:
                result = FloeSmartTerminal.TransactionType.REFUND;
                break;
            case CAPTURE:
                result = FloeSmartTerminal.TransactionType.CAPTURE;
                break;
            case ACCOUNT_VERIFICATION:
                result = FloeSmartTerminal.TransactionType.ACCOUNT_VERIFICATION;
                break;
            case TOP_UP:
                result = FloeSmartTerminal.TransactionType.TOP_UP;
                break;
            case RELEASE:
                result = FloeSmartTerminal.TransactionType.RELEASE;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    private FloeSmartTerminal.GratuityMode getGratuityMode(final GratuityMode gratuityMode)
    {
        FloeSmartTerminal.GratuityMode result;
        // Each gratuity mode maps one to one; an unlisted value falls back to NO_TIP, the same
        // result as OFF.
        switch (gratuityMode)
        {
            case OFF:
                result = FloeSmartTerminal.GratuityMode.NO_TIP;
                break;
            case MERCHANT_DEFAULT:
                result = FloeSmartTerminal.GratuityMode.USE_FROM_MERCHANT;
                break;
            case GRATUITY_AMOUNT:
                result = FloeSmartTerminal.GratuityMode.TIP_AMOUNT;
                break;
            case GRATUITY_PERCENTAGE:
                result = FloeSmartTerminal.GratuityMode.TIP_PERCENTAGE;
                break;
            case TOTAL_AMOUNT:
                result = FloeSmartTerminal.GratuityMode.TIP_TOTAL_AMOUNT;
                break;
            case PERCENTAGE_MENU:
                result = FloeSmartTerminal.GratuityMode.TIP_PERCENTAGE_MENU;
                break;
            case PERCENTAGE_OR_AMOUNT_MENU:
                result = FloeSmartTerminal.GratuityMode.TIP_PERCENTAGE_OR_AMOUNT_MENU;
                break;
            default:
                result = FloeSmartTerminal.GratuityMode.NO_TIP;

        }
        return result;
    }
}
