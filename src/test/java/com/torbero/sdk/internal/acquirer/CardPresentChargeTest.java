package com.torbero.sdk.internal.acquirer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.miurasystems.mpi.MiuraCardReader;
import com.torbero.sdk.CardEntryMode;
import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.GratuityMode;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionParameters;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.model.Currency;
import com.torbero.sdk.internal.model.Merchant;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.Sale;
import com.torbero.sdk.internal.model.User;
import com.torbero.smartterminal.FloeSmartTerminal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardPresentChargeTest {
    private static final Gson GSON = new Gson();

    private final Context context = RuntimeEnvironment.getApplication();
    private final User user = GSON.fromJson("{acquirer: {username: 'acq', password: 'secret'}}", User.class);
    private final Merchant merchant = GSON.fromJson("{id: 'm1', locale: 'en-GB'}", Merchant.class);

    /** Records what a transaction reports, in order: step names, SIGNATURE, SUCCESS or the error. */
    private static class Recorder implements AcquiringManager.TransactionListener {
        final List<String> events = new ArrayList<>();
        boolean finished;

        @Override
        public void onTransactionProgress(TransactionProgressStep progressStep) {
            events.add(progressStep.name());
        }

        @Override
        public void onSignatureRequired(String signatureImageUrl) {
            events.add("SIGNATURE");
        }

        @Override
        public void onTransactionSucceeded(Payment payment) {
            events.add("SUCCESS " + payment.getId());
            finished = true;
        }

        @Override
        public void onTransactionFailed(TransactionError error) {
            events.add(error.getError().name());
            finished = true;
        }
    }

    @After
    public void declineAgain() {
        MiuraCardReader.setApprovingTransactions(false);
        FloeSmartTerminal.setApprovingTransactions(false);
    }

    @Test
    public void mockChargePlaysItsFlowToSuccess() throws Exception {
        assertEquals(Arrays.asList("STARTING", "CONNECTING_TO_READER", "PROCESSING_WAITING_FOR_CARD_PRESENTATION",
                "PROCESSING_WAITING_FOR_PIN", "SUCCESS p1"), charge(mock(), "12.00", params(CardReaderParameters.Model.MOCK)));
    }

    @Test
    public void mockChargeEndingIn90IsDeclined() throws Exception {
        assertEquals("TRANSACTION_DECLINED", last(charge(mock(), "12.90", params(CardReaderParameters.Model.MOCK))));
    }

    @Test
    public void mockChargeEndingIn91AsksForSignatureThenSucceeds() throws Exception {
        List<String> events = charge(mock(), "12.91", params(CardReaderParameters.Model.MOCK));
        assertEquals(Arrays.asList("PROCESSING_WAITING_SIGNATURE_COLLECTION", "SIGNATURE", "SUCCESS p1"),
                events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void mockRefundFailsWithGeneralError() {
        Recorder recorder = new Recorder();
        mock().cardPresentRefund(payment("12.00"), params(CardReaderParameters.Model.MOCK), recorder);
        assertEquals(Arrays.asList("GENERAL_ERROR"), recorder.events);
    }

    @Test
    public void miuraChargeIsDeclinedUntilTheReaderApproves() throws Exception {
        AcquiringManager manager = new TorbeRoAcquiringManager(context, null, user, merchant);
        assertEquals("TRANSACTION_DECLINED", last(charge(manager, "12.34", params(CardReaderParameters.Model.MIURA_MPI))));
        MiuraCardReader.setApprovingTransactions(true);
        assertEquals("SUCCESS p1", last(charge(manager, "12.34", params(CardReaderParameters.Model.MIURA_MPI))));
    }

    @Test
    public void floeChargeIsDeclinedUntilTheTerminalApproves() throws Exception {
        AcquiringManager manager = new FitAcquiringManager(context, null, user, merchant);
        assertEquals("TRANSACTION_DECLINED", last(charge(manager, "12.34", params(CardReaderParameters.Model.FLOE_TERMINAL))));
        FloeSmartTerminal.setApprovingTransactions(true);
        assertEquals("SUCCESS p1", last(charge(manager, "12.34", params(CardReaderParameters.Model.FLOE_TERMINAL))));
    }

    private AcquiringManager mock() {
        return new MockAcquiringManager(context, null, user);
    }

    private static Payment payment(String total) {
        return GSON.fromJson("{id: 'p1', total: '" + total + "'}", Payment.class);
    }

    private static AcquiringTransactionParams params(CardReaderParameters.Model model) {
        AcquiringTransactionParams params = new AcquiringTransactionParams();
        params.cardReaderDevice = new CardReaderParameters(model, CardReaderParameters.ConnectionType.BLUETOOTH, "TorbeRo reader", "00:11:22:33:44:55", 0, false);
        params.transactionType = TransactionParameters.TransactionType.CHARGE;
        params.saleType = Sale.TransactionType.PURCHASE;
        params.amount = new BigDecimal("12.34");
        params.currency = new Currency("EUR");
        params.cardEntryMode = CardEntryMode.Standard;
        params.gratuityMode = GratuityMode.OFF;
        return params;
    }

    /** Charges and runs the main thread until the outcome arrives. */
    private static List<String> charge(AcquiringManager manager, String total, AcquiringTransactionParams params) throws InterruptedException {
        Recorder recorder = new Recorder();
        manager.chargePaymentAmount(payment(total), params, recorder);
        long deadline = System.currentTimeMillis() + 20000;
        while (!recorder.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return recorder.events;
    }

    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }
}
