/*
 * Runs named scripts on a card reader through an executor from ScriptExecutorProvider and turns
 * the executor's callbacks into calls on a TerminalManagerDelegate. startScript connects first,
 * and only a MIURA_MPI model gets an executor. It then launches the script on a new thread. A
 * failed launch is reported at once by script name. Results that come back through
 * onScriptFinished are routed by the "script" key of their JSON parameters to update-check,
 * terminal-update or generic handling. Notifications become update progress steps, and
 * currentProgressStep is shared so that later byte counts are reported under the latest step.
 */
package com.torbero.sdk.internal;

import android.content.Context;
import android.os.Handler;

import garsatia.ExecutionResult;
import garsatia.Executor;
import garsatia.SdkEventCb;

import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.TerminalUpdateCheckResult;
import com.torbero.sdk.TerminalUpdateProgressStep;
import com.torbero.sdk.TerminalUpdateResult;
import com.torbero.sdk.internal.model.Acquirer;
import com.torbero.sdk.internal.utils.CoreSdkUtils;
import com.torbero.sdk.internal.utils.LogCollector;
import com.torbero.sdk.internal.utils.Logger;
import com.torbero.sdk.internal.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.Map;

public class CoreTerminalManager implements TerminalManager,SdkEventCb {

    /**
     * StringBuffer is synchronized, so executor callbacks can append while getTerminalLog reads
     * from another thread; startScript replaces it so each run starts empty.
     */
    private StringBuffer terminalLog;
    private Gson gson;
    private TerminalManagerDelegate delegate;
    private Acquirer acquirer;
    private Executor executor;
    private Handler mainHandler;

    /**
     * Volatile because it is written by stopScript or the handler thread and read in
     * onTaskProgress on the executor's callback thread. It starts at FILE_DOWNLOAD_STARTED, so
     * task progress arriving before any notification is labelled as a download.
     */
    private volatile TerminalUpdateProgressStep currentProgressStep;
    private Context context;


    public CoreTerminalManager(Context context,  Acquirer acquirer) {
        // Keeping the application context avoids holding an Activity; it is used for the cache
        // directory and the connection provider.
        this.context =context.getApplicationContext();
        // A Handler built this way binds to the looper of the constructing thread, so the
        // constructor must run on a thread that has one; onNotification posts its work here.
        this.mainHandler = new Handler();

        this.acquirer = acquirer;
        // This Gson instance is only used by onScriptFinished to parse the result parameters into
        // a map.
        GsonBuilder gsonBuilder = new GsonBuilder();
        Utils.registerGsonDateTypeAdapters(gsonBuilder);
        Utils.registerGsonBigDecimalAsStringAdapters(gsonBuilder);
        Utils.registerGsonNullStringTypeAdapters(gsonBuilder);
        this.gson = gsonBuilder.create();
        this.terminalLog = new StringBuffer();
        currentProgressStep = TerminalUpdateProgressStep.FILE_DOWNLOAD_STARTED;
    }

    @Override
    public void startScript(CardReaderParameters cardReader, final String scriptName, final String parameters, final long timeout, String language) {
        Logger.i(4, "startScript");
        terminalLog = new StringBuffer();

        connectToReader(cardReader, language);
        // connectToReader leaves executor null for any model other than MIURA_MPI; then nothing
        // runs and the delegate gets no callback at all.
        if (executor != null) {
            // executor.startScript blocks, so it runs on its own thread rather than the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.i(4, "startScript executor run: " + scriptName);
                    ExecutionResult result = executor.startScript(scriptName, parameters, timeout);
                    long resultCode = result.getErrorCode();
                    // A zero code reports nothing here; only a failed start produces an immediate
                    // finish callback.
                    if (resultCode != 0) {
                        String errorInfo = result.getErrorInfo();
                        Logger.e(4, "Start script '" + scriptName + "' has failed: " + errorInfo);
                        // For example, a failure of "update_check" becomes UPDATE_CHECK_ERROR with
                        // errorInfo, while an unknown name passes the raw code and errorInfo to
                        // the generic callback.
                        switch (scriptName) {
                            case "update_check": {
                                reportUpdateCheckScriptFinished(TerminalUpdateCheckResult.UPDATE_CHECK_ERROR,errorInfo );
                                break;
                            }
                            case "terminal_update": {
                                reportTerminalUpdateScriptFinished(TerminalUpdateResult.UPDATE_ERROR, errorInfo);
                                break;
                            }
                            default: {
                                reportTerminalScriptFinished(resultCode, errorInfo);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void stopScript() {
        if (executor != null) {
            // Only a return of 1 reports CANCELLING, which also sets currentProgressStep; any
            // other value reports nothing.
            long cancelResult = executor.cancel();
            if (cancelResult == 1L) {
                reportTerminalUpdateScriptProgress(TerminalUpdateProgressStep.CANCELLING);
            }
        }
    }

    /**
     * Maps the terminal update result code: 0 and 1 are positive outcomes and -2 is cancellation;
     * other negatives are errors. A result of 2 or more falls into the empty default and sends no
     * finish callback.
     */
    private void onTerminalUpdateScriptFinished(long result, Map<String, String> resultParameters) {

        if (result >= 0) {

            // Processor script finished with positive status
            switch ((int) result) {
                case 0: {
                    // Not needed or not available
                    reportTerminalUpdateScriptFinished(TerminalUpdateResult.UPDATE_NOT_NEEDED_OR_AVAILABLE, null);
                    break;
                }
                case 1: {
                    // Update successful
                    reportTerminalUpdateScriptFinished(TerminalUpdateResult.UPDATE_SUCCESSFUL, null);
                    break;
                }
                default: {
                }
            }
        } else {

            // Processor script finished with error status
            switch ((int) result) {
                case -2: {
                    // Cancelled
                    reportTerminalUpdateScriptFinished(TerminalUpdateResult.UPDATE_CANCELLED, null);
                    break;
                }
                default: {
                    // The "error" entry may be absent, in which case a null message is logged and
                    // passed on unchanged.
                    String errorMessage = resultParameters.get("error");
                    Logger.e(4, "Terminal update script has failed: " + errorMessage);
                    reportTerminalUpdateScriptFinished(TerminalUpdateResult.UPDATE_ERROR, errorMessage);
                    break;
                }
            }
        }
    }


    /**
     * Same scheme as the terminal update mapping, with three positive codes: 0, 1 and 2. A result
     * of 3 or more reports nothing, and any negative other than -2 is an error.
     */
    private void onUpdateCheckScriptFinished(long result, Map<String, String> resultParameters) {

        if (result >= 0) {

            // Processor script finished with positive status
            switch ((int) result) {
                case 0: {
                    // Not needed
                    reportUpdateCheckScriptFinished(TerminalUpdateCheckResult.UPDATE_NOT_NEEDED, null);
                    break;
                }
                case 1: {
                    // Recommended
                    reportUpdateCheckScriptFinished(TerminalUpdateCheckResult.UPDATE_RECOMMENDED, null);
                    break;
                }
                case 2: {
                    // Required
                    reportUpdateCheckScriptFinished(TerminalUpdateCheckResult.UPDATE_REQUIRED, null);
                    break;
                }
                default: {
                }
            }
        } else {

            // Processor script finished with error status
            switch ((int) result) {
                case -2: {
                    // Cancelled
                    reportUpdateCheckScriptFinished(TerminalUpdateCheckResult.UPDATE_CHECK_CANCELLED, null);
                    break;
                }
                default: {
                    String errorMessage = resultParameters.get("error");
                    Logger.e(4, "Update check script has failed: " + errorMessage);
                    reportUpdateCheckScriptFinished(TerminalUpdateCheckResult.UPDATE_CHECK_ERROR, errorMessage);
                    break;
                }
            }
        }
    }



    /**
     * Only MIURA_MPI readers get an executor. The provider is initialized once, so the language
     * passed on later calls has no effect after the first initialization.
     */
    private void connectToReader(CardReaderParameters cardReaderDevice, String language) {

        if (cardReaderDevice.getModel() == CardReaderParameters.Model.MIURA_MPI) {

            if (!ScriptExecutorProvider.getInstance().isInitialized()) {
                String workingDir = context.getCacheDir().getAbsolutePath();
                ScriptExecutorProvider.getInstance().initialize(workingDir, acquirer, language);
            }
            // Passing this as the event callback routes every executor event to the SdkEventCb
            // methods below.
            executor = ScriptExecutorProvider.getInstance().getExecutor(cardReaderDevice, this,
                    ConnectionProvider.getConnectionProvider(context, cardReaderDevice,null, null));
        } else {
            Logger.e(4, "CoreTerminalManager: could not find a " + cardReaderDevice.getModel()
                    + " device " + cardReaderDevice.getName()
                    + " of connection type: " + cardReaderDevice.getConnectionType());
            this.executor = null;
        }
    }

    /**
     * Answers every signature request with a fixed 1 without consulting the delegate.
     */
    @Override
    public long onSignatureRequested() {
        return 1;
    }

    /**
     * Answers every verification request with a fixed 0, whatever the three statuses are.
     */
    @Override
    public long onVerificationRequested(long cv2Status, long addressStatus, long zipcodeStatus) {
        return 0;
    }

    @Override
    public void onBeep(final long success) {

    }

    @Override
    public void onNotification(final long eventID) {
        // Posting moves the delegate's progress callbacks onto the handler's thread; the long
        // event id is narrowed to int for the lookup.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TerminalUpdateProgressStep terminalUpdateProgressStep = messageToCardReaderUpdateProgressStep((int) eventID);
                // For example, event 29 maps to FIRMWARE_UPDATE_STARTED and is reported as an
                // update step, while an unmapped id gives null and goes raw to the generic
                // progress callback.
                if (terminalUpdateProgressStep != null){
                    reportTerminalUpdateScriptProgress(terminalUpdateProgressStep);
                } else {
                    reportTerminalScriptProgress(eventID);
                }
            }
        });
    }

    @Override
    public void onTransactionOutcome(long success, String status) {

    }

    @Override
    public void onScriptFinished(long result, String parameters) {

        // The "script" key picks the handler; for example, {"script":"update_check"} with result 2
        // ends as UPDATE_REQUIRED.
        Map<String, String> resultParameters = CoreSdkUtils.parseJsonResults(gson, parameters);
        String resultScript = resultParameters.get("script");

        if(resultScript != null) {
            switch (resultScript) {
                case "terminal_update": {
                    onTerminalUpdateScriptFinished(result, resultParameters);
                    break;
                }
                case "update_check": {
                    onUpdateCheckScriptFinished(result, resultParameters);
                    break;
                }
                default: {
                    reportTerminalScriptFinished(result, parameters);
                    break;
                }
            }
        } else {
            // Without a "script" key, the raw result and the original JSON string go to the
            // generic callback.
            reportTerminalScriptFinished(result, parameters);
        }
    }

    @Override
    public void onTaskProgress(long current, long total, long rt) {
        String msg = "current: " + current + ", total: " + total + ", rt:" + rt;
        Logger.d(5, msg);

        // Unlike onNotification, this is not posted to the handler, so the delegate receives it on
        // the executor's callback thread, tagged with the last recorded step.
        delegate.onTerminalUpdateScriptProgress(currentProgressStep, current, total);
    }

    @Override
    public void onWriteLogEntry(final long severity, final String message) {
        Logger.d(5, message);

        // Each entry is written as "<formatted date>: message" plus a newline; severity is not
        // recorded.
        terminalLog.append(LogCollector.LOG_DATE_FORMAT.format(new Date()));
        terminalLog.append(": ");
        terminalLog.append(message);
        terminalLog.append("\n");

    }

    @Override
    public void setDelegate(TerminalManagerDelegate terminalManagerDelegate) {
        // Must be set before a script starts, because every report method calls the delegate
        // without a null check.
        this.delegate = terminalManagerDelegate;
    }

    @Override
    public String getTerminalLog() {
        return terminalLog.toString();
    }

    private void reportUpdateCheckScriptFinished(final TerminalUpdateCheckResult terminalUpdateCheckResult, final String message) {
        delegate.onUpdateCheckScriptFinished(terminalUpdateCheckResult, message);
    }


    private void reportTerminalUpdateScriptFinished(final TerminalUpdateResult terminalUpdateResult, final String message) {
        delegate.onTerminalUpdateScriptFinished(terminalUpdateResult, message);
    }

    private void reportTerminalUpdateScriptProgress(final TerminalUpdateProgressStep progressStep) {
        // The step is stored before notifying so that later onTaskProgress counts belong to it;
        // the zero counts carry no byte progress.
        currentProgressStep = progressStep;
        delegate.onTerminalUpdateScriptProgress(progressStep, 0, 0 );
    }

    private void reportTerminalScriptFinished(final long result, final String parameters) {
        delegate.onTerminalScriptFinished(result, parameters);
    }

    private void reportTerminalScriptProgress(final long eventID) {
        delegate.onTerminalScriptProgress(eventID);
    }

    /**
     * Returns null for any id not listed, which tells onNotification to fall back to generic
     * progress.
     */
    private TerminalUpdateProgressStep messageToCardReaderUpdateProgressStep(int eventId) {
        TerminalUpdateProgressStep ret;
        switch (eventId) {
            case 24:
                ret = TerminalUpdateProgressStep.FILE_COPYING_STARTED;
                break;
            case 26:
                ret = TerminalUpdateProgressStep.FILE_DOWNLOAD_STARTED;
                break;
            case 29:
                ret = TerminalUpdateProgressStep.FIRMWARE_UPDATE_STARTED;
                break;
            case 30:
                ret = TerminalUpdateProgressStep.FIRMWARE_UPDATE_FINISHED;
                break;
            case 33:
                ret = TerminalUpdateProgressStep.P2PE_UPDATE_STARTED;
                break;

            default:
                ret = null;
        }

        return ret;
    }

}
