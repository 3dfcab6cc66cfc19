/*
 * Carries a card reader's link settings into a garsatia executor and handles the reader closing
 * the link. getConnectionProvider builds it, and close notes the closure in the shared terminal
 * log and then runs the callback.
 */
package com.torbero.sdk.internal;

import android.content.Context;

import com.torbero.sdk.CardReaderParameters;

/**
 * What a garsatia script executor needs to reach a card reader: the reader, the buffer its link
 * events are written to and what to run when the reader closes the link. Both of the last two may
 * be null.
 */
public final class ConnectionProvider {
    final Context context;
    final CardReaderParameters cardReader;
    final StringBuffer terminalLog;
    final Runnable onConnectionClosed;

    private ConnectionProvider(Context context, CardReaderParameters cardReader, StringBuffer terminalLog, Runnable onConnectionClosed) {
        this.context = context;
        this.cardReader = cardReader;
        this.terminalLog = terminalLog;
        this.onConnectionClosed = onConnectionClosed;
    }

    public static ConnectionProvider getConnectionProvider(Context context, CardReaderParameters cardReader, StringBuffer terminalLog, Runnable onConnectionClosed) {
        // Stores the application context rather than the given one, so the provider never holds on
        // to an activity.
        return new ConnectionProvider(context.getApplicationContext(), cardReader, terminalLog, onConnectionClosed);
    }

    /**
     * The reader has closed the link: notes it in the terminal log and runs the close callback.
     */
    public void close() {
        if (terminalLog != null) {
            // Needs cardReader to be non-null whenever a terminal log is given. StringBuffer
            // appends are synchronized, so the log can be written here while another thread reads
            // it.
            terminalLog.append("Connection to ").append(cardReader.getName()).append(" closed\n");
        }
        if (onConnectionClosed != null) {
            onConnectionClosed.run();
        }
    }
}
