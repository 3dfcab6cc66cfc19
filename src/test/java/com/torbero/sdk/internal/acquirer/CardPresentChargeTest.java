/*
 * Runs card-present charges through the mock, Miura, Floe and core acquiring managers under
 * Robolectric, and checks the progress steps and outcomes a listener records. Each test builds EUR
 * 12.34 Bluetooth parameters with params, then starts a charge with charge or chargeUntil. It then
 * pumps the main looper until an outcome or a named event arrives, giving up after 20 seconds. The
 * approval switches on the reader, terminal and Executor classes are static, so declineAgain turns
 * them off after every test and the next test starts from declines again. Two further tests check
 * bonded Bluetooth reader lookup and the terminal manager's update-check script.
 */
package com.torbero.sdk.internal.acquirer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.miurasystems.mpi.MiuraCardReader;
import com.torbero.sdk.CardEntryMode;
import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.GratuityMode;
import com.torbero.sdk.TransactionError;
import com.torbero.sdk.TransactionParameters;
import com.torbero.sdk.TerminalUpdateCheckResult;
import com.torbero.sdk.TerminalUpdateProgressStep;
import com.torbero.sdk.TerminalUpdateResult;
import com.torbero.sdk.TransactionProgressStep;
import com.torbero.sdk.internal.CoreTerminalManager;
import com.torbero.sdk.internal.TerminalManagerDelegate;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.cardreaders.BluetoothModelBuilder;
import com.torbero.sdk.internal.model.Currency;
import com.torbero.sdk.internal.model.Merchant;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.Sale;
import com.torbero.sdk.internal.model.User;
import com.torbero.smartterminal.FloeSmartTerminal;

import garsatia.Executor;
import garsatia.SubmerchantInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardPresentChargeTest {
    /**
     * One shared instance parses the JSON literals below, which use unquoted names and single
     * quotes.
     */
    private static final Gson GSON = new Gson();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The acquirer credentials live on this user; the terminal manager test hands
     * user.getAcquirer() over directly.
     */
    private final User user = GSON.fromJson("{acquirer: {username: 'acq', password: 'secret'}}", User.class);
    private final Merchant merchant = GSON.fromJson("{id: 'm1', locale: 'en-GB'}", Merchant.class);

    /** Records what a transaction reports, in order: step names, SIGNATURE, SUCCESS or the error. */
    private static class Recorder implements AcquiringManager.TransactionListener {
        /**
         * Tests compare slices of this list with exact strings, so the format of each callback's
         * entry matters.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set by either outcome callback, and charge stops pumping once it is set. Later callbacks
         * are still appended, which is how the core tests see PROCESSING_FINISHED after the
         * outcome.
         */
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
            // The error's enum name, for example TRANSACTION_DECLINED, is what last() is compared
            // against.
            events.add(error.getError().name());
            finished = true;
        }
    }

    /**
     * The approval switches are static, so one test's approval would otherwise carry into the
     * tests that follow it.
     */
    @After
    public void declineAgain() {
        MiuraCardReader.setApprovingTransactions(false);
        FloeSmartTerminal.setApprovingTransactions(false);
        Executor.setApprovingTransactions(false);
    }

    @Test
    public void mockChargePlaysItsFlowToSuccess() throws Exception {
        // params still carries 12.34, so this flow follows the payment total of 12.00 and not the
        // parameter amount.
        assertEquals(Arrays.asList("STARTING", "CONNECTING_TO_READER", "PROCESSING_WAITING_FOR_CARD_PRESENTATION",
                "PROCESSING_WAITING_FOR_PIN", "SUCCESS p1"), charge(mock(), "12.00", params(CardReaderParameters.Model.MOCK)));
    }

    @Test
    public void mockChargeEndingIn90IsDeclined() throws Exception {
        // Only the payment total changes to 12.90. The decline therefore depends on the payment's
        // total, because params is the same as in the success test.
        assertEquals("TRANSACTION_DECLINED", last(charge(mock(), "12.90", params(CardReaderParameters.Model.MOCK))));
    }

    @Test
    public void mockChargeEndingIn91AsksForSignatureThenSucceeds() throws Exception {
        List<String> events = charge(mock(), "12.91", params(CardReaderParameters.Model.MOCK));
        // Only the last three events are fixed, so any earlier steps may vary.
        assertEquals(Arrays.asList("PROCESSING_WAITING_SIGNATURE_COLLECTION", "SIGNATURE", "SUCCESS p1"),
                events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void mockRefundFailsWithGeneralError() {
        Recorder recorder = new Recorder();
        // Nothing pumps the looper here, so the refund's error must reach the recorder before
        // cardPresentRefund returns.
        mock().cardPresentRefund(payment("12.00"), params(CardReaderParameters.Model.MOCK), recorder);
        assertEquals(Arrays.asList("GENERAL_ERROR"), recorder.events);
    }

    @Test
    public void miuraChargeIsDeclinedUntilTheReaderApproves() throws Exception {
        // One manager serves both charges, so the second charge differs from the first only by the
        // static approval switch.
        AcquiringManager manager = new TorbeRoAcquiringManager(context, null, user, merchant);
        assertEquals("TRANSACTION_DECLINED", last(charge(manager, "12.34", params(CardReaderParameters.Model.MIURA_MPI))));
        MiuraCardReader.setApprovingTransactions(true);
        assertEquals("SUCCESS p1", last(charge(manager, "12.34", params(CardReaderParameters.Model.MIURA_MPI))));
    }

    @Test
    public void miuraChargeInYenSendsWholeYen() throws Exception {
        AcquiringManager manager = new TorbeRoAcquiringManager(context, null, user, merchant);
        AcquiringTransactionParams params = params(CardReaderParameters.Model.MIURA_MPI);
        // Both the parameter amount and the currency are overridden. The payment total passed to
        // charge is 1234 as well.
        params.amount = new BigDecimal("1234");
        params.currency = new Currency("JPY");
        charge(manager, "1234", params);
        // The reader's log line must show 1234 unscaled, with no fraction digits added.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(" 1234 in currency 392")));
    }

    @Test
    public void bondedReaderIsFoundBesideADeviceWithNoName() {
        // The permission is granted to the application before the builder reads the bonded
        // devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("TorbeRo reader");
        // The bonded set holds a device with no name beside the named reader, and a hash set gives
        // no fixed order. The builder must therefore pick the reader by its name, whatever order
        // it is visited in.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:66"), reader)));
        assertEquals("00:11:22:33:44:55", new BluetoothModelBuilder(CardReaderParameters.Model.MIURA_MPI).build().getAddress());
    }

    @Test
    public void floeChargeIsDeclinedUntilTheTerminalApproves() throws Exception {
        AcquiringManager manager = new FitAcquiringManager(context, null, user, merchant);
        // The terminal declines until its static switch is on; the same manager is reused for both
        // charges.
        assertEquals("TRANSACTION_DECLINED", last(charge(manager, "12.34", params(CardReaderParameters.Model.FLOE_TERMINAL))));
        FloeSmartTerminal.setApprovingTransactions(true);
        assertEquals("SUCCESS p1", last(charge(manager, "12.34", params(CardReaderParameters.Model.FLOE_TERMINAL))));
    }

    @Test
    public void coreChargeIsDeclinedUntilTheTestApproves() throws Exception {
        AcquiringManager manager = core();
        // The core manager reports more after its outcome, so the wait is for PROCESSING_FINISHED
        // rather than the recorder's finished flag.
        Recorder declined = chargeUntil(manager, params(CardReaderParameters.Model.MIURA_MPI), "PROCESSING_FINISHED");
        // CONNECTING_TO_READER appears twice, and the decline arrives before
        // PROCESSING_FINISHING_UP is followed by PROCESSING_FINISHED.
        assertEquals(Arrays.asList("CONNECTING_TO_READER", "CONNECTING_TO_READER", "PROCESSING_WAITING_FOR_CARD_PRESENTATION",
                "PROCESSING", "PROCESSING_WAITING_FOR_PIN", "PROCESSING_FINISHING_UP", "TRANSACTION_DECLINED", "PROCESSING_FINISHED"),
                declined.events);

        Executor.setApprovingTransactions(true);
        AcquiringTransactionParams params = params(CardReaderParameters.Model.MIURA_MPI);
        // The sub-merchant flag, info and account id are all set together before the charge.
        params.useSubMerchant = true;
        params.subMerchantInfo = new SubmerchantInfo();
        params.subMerchantInfo.setAccountID("sm1");
        params.subMerchantInfo.setName("Taxi Centar");
        params.subMerchantAccountId = "sm1";
        Recorder approved = chargeUntil(manager, params, "PROCESSING_FINISHED");
        assertEquals(Arrays.asList("SUCCESS p1", "PROCESSING_FINISHED"), approved.events.subList(approved.events.size() - 2, approved.events.size()));
        // 12.34 EUR appears in the terminal log as 1234, the amount in cents, followed by the
        // sub-merchant's name.
        assertTrue(manager.getTerminalLog().contains("1234 in currency 978, sub-merchant Taxi Centar"));
    }

    @Test
    public void coreChargeCancelledWhileWaitingForTheCardEndsCancelled() throws Exception {
        AcquiringManager manager = core();
        Recorder recorder = chargeUntil(manager, params(CardReaderParameters.Model.MIURA_MPI), "PROCESSING_WAITING_FOR_CARD_PRESENTATION");
        // The cancel comes once the reader waits for the card; the flow then still ends with
        // PROCESSING_FINISHED.
        manager.cancelTransaction();
        runUntil(recorder.events, "PROCESSING_FINISHED");
        assertEquals(Arrays.asList("PROCESSING_WAITING_FOR_CARD_PRESENTATION", "TRANSACTION_CANCELLED", "PROCESSING_FINISHED"),
                recorder.events.subList(recorder.events.size() - 3, recorder.events.size()));
    }

    @Test
    public void terminalUpdateCheckReportsItsStepAndResult() throws Exception {
        // The delegate appends from the manager's callbacks while runUntil reads the list, so both
        // go through the synchronized wrapper.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        CoreTerminalManager manager = new CoreTerminalManager(context, user.getAcquirer());
        manager.setDelegate(new TerminalManagerDelegate() {
            @Override
            public void onUpdateCheckScriptFinished(TerminalUpdateCheckResult result, String message) {
                events.add(result.name());
            }

            @Override
            public void onTerminalUpdateScriptFinished(TerminalUpdateResult result, String message) {
                events.add(result.name());
            }

            @Override
            public void onTerminalUpdateScriptProgress(TerminalUpdateProgressStep progressStep, long current, long total) {
                events.add(progressStep.name());
            }

            @Override
            public void onTerminalScriptFinished(long result, String parameters) {
                events.add("FINISHED " + result);
            }

            @Override
            public void onTerminalScriptProgress(long eventId) {
                events.add("EVENT " + eventId);
            }
        });
        manager.startScript(params(CardReaderParameters.Model.MIURA_MPI).cardReaderDevice, "update_check", "", 60, "en");
        // The wait ends at the result, and one more idle then drains anything still posted to the
        // main looper.
        runUntil(events, "UPDATE_RECOMMENDED");
        shadowOf(Looper.getMainLooper()).idle();
        // The comparison uses sets, so the order of the events and any repeated progress steps do
        // not matter.
        assertEquals(new HashSet<>(Arrays.asList("FILE_DOWNLOAD_STARTED", "UPDATE_RECOMMENDED")), new HashSet<>(events));
    }

    private AcquiringManager mock() {
        return new MockAcquiringManager(context, null, user);
    }

    private AcquiringManager core() {
        // Only the core manager is given an API client; the others get null.
        return new CoreAcquiringManager(context, ACPrivateAPI.create(context), user, merchant);
    }

    private static Payment payment(String total) {
        // Every payment has id p1, so each success reads "SUCCESS p1". The total string is spliced
        // into the JSON as given.
        return GSON.fromJson("{id: 'p1', total: '" + total + "'}", Payment.class);
    }

    private static AcquiringTransactionParams params(CardReaderParameters.Model model) {
        AcquiringTransactionParams params = new AcquiringTransactionParams();
        // The name and address match the named reader bonded in the Bluetooth lookup test.
        params.cardReaderDevice = new CardReaderParameters(model, CardReaderParameters.ConnectionType.BLUETOOTH, "TorbeRo reader", "00:11:22:33:44:55", 0, false);
        params.transactionType = TransactionParameters.TransactionType.CHARGE;
        params.saleType = Sale.TransactionType.PURCHASE;
        // These defaults never follow the payment total passed to charge; tests that need another
        // amount overwrite the field.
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
        // After 20 seconds the list is returned as recorded. The assertion then fails on its
        // contents rather than hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!recorder.finished && System.currentTimeMillis() < deadline) {
            // idle runs the tasks queued on the main looper so posted callbacks reach the
            // recorder, and the sleep gives other work time in between.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return recorder.events;
    }

    /** Charges 12.34 and runs the main thread until the event has been reported. */
    private static Recorder chargeUntil(AcquiringManager manager, AcquiringTransactionParams params, String event) throws InterruptedException {
        Recorder recorder = new Recorder();
        // The total is always 12.34, so callers vary only the parameters.
        manager.chargePaymentAmount(payment("12.34"), params, recorder);
        runUntil(recorder.events, event);
        return recorder;
    }

    /** Runs the main thread until the event has been reported. */
    private static void runUntil(List<String> events, String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // There is no check for an outcome here. The loop ends only when the event appears or the
        // deadline passes, and on a timeout it returns without a sign.
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String last(List<String> events) {
        // Throws IndexOutOfBoundsException when nothing was recorded, as after a charge that timed
        // out with no events.
        return events.get(events.size() - 1);
    }
}
