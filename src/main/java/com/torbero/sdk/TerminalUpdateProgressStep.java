/*
 * Progress stages of a reader update, reported to the delegate with current and total counts.
 */
package com.torbero.sdk;

/**
 * The stages a card reader update reports while it runs.
 */
public enum TerminalUpdateProgressStep {
    FILE_DOWNLOAD_STARTED,
    FILE_COPYING_STARTED,
    FIRMWARE_UPDATE_STARTED,
    FIRMWARE_UPDATE_FINISHED,
    P2PE_UPDATE_STARTED,
    CANCELLING
}
