/*
 * The four outcomes a reader-update script reports to its delegate.
 */
package com.torbero.sdk;

/**
 * Outcome of the script that updates the card reader.
 */
public enum TerminalUpdateResult {
    UPDATE_NOT_NEEDED_OR_AVAILABLE,
    UPDATE_SUCCESSFUL,
    UPDATE_CANCELLED,
    UPDATE_ERROR
}
