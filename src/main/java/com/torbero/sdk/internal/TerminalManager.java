/*
 * Runs a named script on a card reader and stops it. Results go to the delegate, and link events
 * go to the terminal log.
 */
package com.torbero.sdk.internal;

import com.torbero.sdk.CardReaderParameters;

/**
 * Runs maintenance scripts, such as update checks and updates, on a card reader and reports their
 * progress and results to the delegate.
 */
public interface TerminalManager {

    void startScript(CardReaderParameters cardReader, String scriptName, String parameters, long timeout, String language);

    void stopScript();

    void setDelegate(TerminalManagerDelegate terminalManagerDelegate);

    String getTerminalLog();
}
