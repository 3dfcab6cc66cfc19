// Stand-in for the garsatia Go library's SdkEventCb, bound through gomobile: the callbacks a
// running executor makes into Java.
package garsatia;

public interface SdkEventCb {
    void onBeep(long success);

    void onNotification(long eventID);

    void onScriptFinished(long status, String results);

    long onSignatureRequested();

    void onTaskProgress(long current, long total, long remainingTime);

    void onTransactionOutcome(long success, String status);

    long onVerificationRequested(long cv2Status, long addressStatus, long zipcodeStatus);

    void onWriteLogEntry(long severity, String message);
}
