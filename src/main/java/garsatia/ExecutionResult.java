/*
 * Wraps a Go-side result record holding an error code and error text behind a Java proxy known
 * only by an integer reference number. Every getter and setter is a native call through that
 * number, so equality, hashing and printing read the values live on each call.
 */
package garsatia;

import go.Seq;

import java.util.Arrays;

public final class ExecutionResult implements Seq.Proxy {
    static {
        // Runs Garsatia's static initialization before any native method in this class can be
        // called.
        Garsatia.touch();
    }

    private static native int __New();

    /**
     * Handle of the Go-side object and the proxy's only Java state, fixed by whichever constructor
     * ran.
     */
    private final int refnum;

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native long getErrorCode();

    public final native String getErrorInfo();

    public final native void setErrorCode(long errorCode);

    public final native void setErrorInfo(String errorInfo);

    /**
     * Adopts a handle for an object that already exists on the Go side and registers it with Seq
     * against this proxy.
     */
    ExecutionResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public ExecutionResult() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof ExecutionResult)) {
            return false;
        }
        ExecutionResult that = (ExecutionResult) o;
        String thisErrorInfo = getErrorInfo();
        String thatErrorInfo = that.getErrorInfo();
        if (thisErrorInfo == null) {
            if (thatErrorInfo != null) {
                return false;
            }
        } else if (!thisErrorInfo.equals(thatErrorInfo)) {
            return false;
        }
        return getErrorCode() == that.getErrorCode();
    }

    /**
     * Hashes the same two values that equals compares, so equal results hash alike; a setter call
     * changes the hash.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{getErrorInfo(), Long.valueOf(getErrorCode())});
    }

    /**
     * With error text "x" and code 5 this yields "ExecutionResult{ErrorInfo:x,ErrorCode:5,}"; each
     * entry, the last included, ends in a comma.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ExecutionResult").append("{");
        b.append("ErrorInfo:").append(getErrorInfo()).append(",");
        b.append("ErrorCode:").append(getErrorCode()).append(",");
        b.append("}");
        return b.toString();
    }
}
