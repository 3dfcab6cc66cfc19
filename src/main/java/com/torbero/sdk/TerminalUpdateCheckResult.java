/*
 * The five outcomes an update-check script reports to TerminalManagerDelegate.
 */
package com.torbero.sdk;

/**
 * Outcome of the script that checks whether the card reader needs an update.
 */
public enum TerminalUpdateCheckResult {
    UPDATE_NOT_NEEDED,
    UPDATE_RECOMMENDED,
    UPDATE_REQUIRED,
    UPDATE_CHECK_CANCELLED,
    UPDATE_CHECK_ERROR
}
