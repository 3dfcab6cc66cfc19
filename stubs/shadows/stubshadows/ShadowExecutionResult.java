// Robolectric shadow standing in for the garsatia Go library's side of ExecutionResult: the proxy
// keeps its values in Go through native accessors, and this shadow keeps them in fields.
package stubshadows;

import garsatia.ExecutionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ExecutionResult.class, isInAndroidSdk = false)
public class ShadowExecutionResult {
    private long errorCode;
    /**
     * Reads null until set, where the Go library would return an empty string.
     */
    private String errorInfo;

    @Implementation
    protected static int __New() {
        return Refnums.next();
    }

    @Implementation
    protected long getErrorCode() {
        return errorCode;
    }

    @Implementation
    protected void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    @Implementation
    protected String getErrorInfo() {
        return errorInfo;
    }

    @Implementation
    protected void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
