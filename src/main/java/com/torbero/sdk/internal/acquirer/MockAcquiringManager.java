/*
 * Simulates a card reader by replaying a scripted sequence of progress steps for each charge, with
 * no device involved. The fractional part of the payment total picks the script: 0.90 plays a
 * decline, 0.91 a signature request, 0.99 a slow run through many steps, and anything else the
 * default success. A background thread walks the chosen script, posting each step to the handler
 * from getMainHandler and then sleeping for that step's delay, so the base class receives its
 * progress, success, failure and signature calls on the handler's thread. Refunds, captures and
 * top-ups fail at once.
 */
package com.torbero.sdk.internal.acquirer;

import android.content.Context;
import android.graphics.Bitmap;

import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.internal.utils.Logger;
import com.torbero.sdk.internal.utils.Utils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockAcquiringManager extends AcquiringManager
{
    /**
     * One scripted step: the progress value to post and how long, in milliseconds, the player
     * thread sleeps after posting it.
     */
    private class MockTransactionStep
    {
        private TransactionProgressStep transactionProgressStep;
        private int delay;
        private MockTransactionStep(TransactionProgressStep transactionProgressStep, int delay)
        {
            this.transactionProgressStep = transactionProgressStep;
            this.delay = delay;
        }
    }

    private class MockTransactionController
    {
        /**
         * Five steps at 1000 ms each, ending in success; used for every total whose fractional
         * part has no entry in the map.
         */
        private List<MockTransactionStep> defaultTransactionFlow = Arrays.asList(
                new MockTransactionStep(TransactionProgressStep.STARTING, 1000),
                new MockTransactionStep(TransactionProgressStep.CONNECTING_TO_READER, 1000),
                new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_PRESENTATION, 1000),
                new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_PIN, 1000),
                new MockTransactionStep(TransactionProgressStep.PROCESSING_CARD_TRANSACTION_SUCCESS, 1000));

        /**
         * Keys are matched with BigDecimal.equals, which compares scale, so 0.90 matches but 0.9
         * does not: a total of 10.90 selects the decline flow, while 10.9 falls to the default
         * flow.
         */
        private Map<BigDecimal, List<MockTransactionStep>> transactionFlowsMap = new HashMap<BigDecimal, List<MockTransactionStep>>();

        private MockTransactionController()
        {
            List<MockTransactionStep> declineFlow = Arrays.asList(
                    new MockTransactionStep(TransactionProgressStep.STARTING, 1000),
                    new MockTransactionStep(TransactionProgressStep.CONNECTING_TO_READER, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_PRESENTATION, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_PIN, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_CARD_TRANSACTION_FAILURE, 1000));
            transactionFlowsMap.put(new BigDecimal("0.90"), declineFlow);

            List<MockTransactionStep> signatureFlow = Arrays.asList(
                    new MockTransactionStep(TransactionProgressStep.STARTING, 1000),
                    new MockTransactionStep(TransactionProgressStep.CONNECTING_TO_READER, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_PRESENTATION, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_SIGNATURE_COLLECTION, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_SIGNATURE_VERIFICATION, 1000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_CARD_TRANSACTION_SUCCESS, 1000));
            transactionFlowsMap.put(new BigDecimal("0.91"), signatureFlow);

            List<MockTransactionStep> slowFlow = Arrays.asList(
                    new MockTransactionStep(TransactionProgressStep.STARTING, 2000),
                    new MockTransactionStep(TransactionProgressStep.CONNECTING_TO_READER, 2000),
                    new MockTransactionStep(TransactionProgressStep.CONNECTING_TO_READER_UPDATING, 2000),
                    new MockTransactionStep(TransactionProgressStep.CONNECTING_TO_READER_WAITING_FOR_READER, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_PRESENTATION, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_PIN, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_TERMINAL_ACTION, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_DATA, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_GRATUITY, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_DCC_SELECTION, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_SEE_CONSUMER_DEVICE, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_WAITING_FOR_CARD_REMOVAL, 2000),
                    new MockTransactionStep(TransactionProgressStep.PROCESSING_CARD_TRANSACTION_SUCCESS, 2000));
            transactionFlowsMap.put(new BigDecimal("0.99"), slowFlow);
        }

        /**
         * A key that is missing from the map, including any scale mismatch, returns the default
         * flow.
         */
        private List<MockTransactionStep> getTransactionFlow(BigDecimal remainder)
        {
            List<MockTransactionStep> transactionStepList = transactionFlowsMap.get(remainder);
            if (transactionStepList != null)
            {
                return transactionStepList;
            }
            return defaultTransactionFlow;
        }

        private void startTransaction(final BigDecimal remainder)
        {
            // The script runs on a new thread because each step sleeps; each charge starts its own
            // thread, and nothing stops it once started.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    List<MockTransactionStep> transactionStepsToBePerformed = getTransactionFlow(remainder);

                    for (MockTransactionStep transactionStep : transactionStepsToBePerformed)
                    {
                        executeTransactionStep(transactionStep);
                    }
                }
            });
            thread.start();
        }

        /**
         * The step is posted first and the sleep follows, so each step's delay is the gap before
         * the next one. In the default flow the success call is posted about 4000 ms after start;
         * in the slow flow, 13 steps at 2000 ms put it at about 26000 ms.
         */
        private void executeTransactionStep(final MockTransactionStep mockTransactionStep)
        {
            getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    TransactionProgressStep progressStepMapped = mockTransactionStep.transactionProgressStep;
                    // Terminal steps call the base class's outcome methods instead of being
                    // reported as progress; the success and failure calls pass false where the
                    // Floe manager passes true.
                    switch (progressStepMapped)
                    {
                        case PROCESSING_CARD_TRANSACTION_SUCCESS:
                            onTransactionSucceeded(false);
                            break;
                        case PROCESSING_CARD_TRANSACTION_FAILURE:
                            onTransactionFailed(new TransactionError(TransactionError.Error.TRANSACTION_DECLINED, null), false);
                            break;
                        case PROCESSING_WAITING_SIGNATURE_VERIFICATION:
                            // The player thread does not wait for the signature; the next step,
                            // success in the signature flow, is posted after the 1000 ms delay
                            // regardless.
                            requestCustomerSignature();
                            break;
                        default:
                            reportTransactionProgress(progressStepMapped);
                    }
                }
            });

            Utils.threadSleepNoInterrupt(mockTransactionStep.delay);
        }
    }

    public MockAcquiringManager(final Context context, final ACPrivateAPI api, final User user)
    {
        super(context, api, user);
        this.logTag = "[MOCK] ";
        this.acquiringManagerType = Type.MOCK;
    }

    /**
     * Does nothing and does not call the base implementation, so a flow that is already playing
     * runs to its end.
     */
    @Override
    public void cancelTransaction()
    {
    }

    @Override
    protected void doChargePaymentAmount(Payment payment, AcquiringTransactionParams transactionParams)
    {
        charge(payment);
    }

    @Override
    protected void doCardPresentRefund(Payment payment, AcquiringTransactionParams transactionParams) {
        String message = "Card present refunds are not supported.";
        out(message);
        onTransactionFailed(new TransactionError(TransactionError.Error.GENERAL_ERROR, message), true);
    }

    @Override
    protected void doCardPresentCapture(Payment payment, AcquiringTransactionParams transactionParams) {
        String message = "Card present capture transactions are not supported.";
        out(message);
        onTransactionFailed(new TransactionError(TransactionError.Error.GENERAL_ERROR, message), true);
    }

    @Override
    protected void doCardPresentTopUp(Payment payment, AcquiringTransactionParams transactionParams) {
        String message = "Card present top up transactions are not supported.";
        out(message);
        onTransactionFailed(new TransactionError(TransactionError.Error.GENERAL_ERROR, message), true);
    }

    @Override
    protected void connectToReader(CardReaderParameters cardReaderDevice, boolean useSubMerchant)
    {
        // A null or non-MOCK reader is only logged; nothing fails here, and a later charge still
        // plays its flow.
        if (null == cardReaderDevice)
        {
            Logger.e(4, "MockAcquiringManager: cardReaderDevice is null.");
            out("selected cardReaderDevice is null");
        }
        else if (cardReaderDevice.getModel() != CardReaderParameters.Model.MOCK)
        {
            String errorMessage = "MockAcquiringManager should be called only in combination with mock card reader and not with: " + cardReaderDevice.getModel() + " device " + cardReaderDevice.getName() + " of connection type: " + cardReaderDevice.getConnectionType();
            Logger.e(4, errorMessage);
            out(errorMessage);
        }
    }

    @Override
    protected void disconnectFromReader()
    {
        out("Disconnecting from mock reader.");
    }

    @Override
    protected String getTerminalSdkVersionName()
    {
        return "Mock 1.0.0";
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }

    private void charge(final Payment payment)
    {
        // The fractional part of the total selects which mock flow is played.
        BigDecimal remainder = payment.getTotal().remainder(BigDecimal.ONE);
        // A fresh controller, and so a fresh map of flows, is built for each charge; two charges
        // close together play on separate threads that interleave their posts.
        MockTransactionController mockTransactionController = new MockTransactionController();
        mockTransactionController.startTransaction(remainder);
    }

    @Override
    protected void cleanup()
    {
    }

    @Override
    protected void doOnCustomerSignatureCollected(Bitmap bitmap)
    {

    }

    @Override
    protected void doOnCustomerSignatureFailedToCollect(boolean isDeclined)
    {

    }

    @Override
    public boolean verifySignatureOnTerminal()
    {
        return false;
    }
}
