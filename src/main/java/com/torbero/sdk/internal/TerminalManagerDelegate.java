/*
 * Callbacks for a TerminalManager's scripts. Update checks and updates report typed results and
 * staged progress; the general script callbacks carry a numeric result and event ids.
 */
package com.torbero.sdk.internal;

import com.torbero.sdk.TerminalUpdateCheckResult;
import com.torbero.sdk.TerminalUpdateProgressStep;
import com.torbero.sdk.TerminalUpdateResult;

/**
 * Receives what a TerminalManager's scripts report. The message is null unless the script failed.
 */
public interface TerminalManagerDelegate {

    void onUpdateCheckScriptFinished(TerminalUpdateCheckResult result, String message);

    void onTerminalUpdateScriptFinished(TerminalUpdateResult result, String message);

    /**
     * Progress is given as current out of total within the reported step.
     */
    void onTerminalUpdateScriptProgress(TerminalUpdateProgressStep progressStep, long current, long total);

    void onTerminalScriptFinished(long result, String parameters);

    void onTerminalScriptProgress(long eventId);
}
