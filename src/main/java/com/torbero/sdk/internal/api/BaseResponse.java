/*
 * Gson model of the status block; with snake_case naming, message_code fills messageCode.
 */
package com.torbero.sdk.internal.api;

/**
 * The status block the API sends with a refused call, e.g.
 * {"status": {"message": "...", "message_code": "error.orders.already_paid"}}.
 */
public class BaseResponse {
    private ResponseStatus status;

    public ResponseStatus getStatus() { return status; }

    /**
     * Both fields stay null when the reply leaves them out.
     */
    public static class ResponseStatus {
        private String message;
        private String messageCode;

        public String getMessage() { return message; }

        public String getMessageCode() { return messageCode; }
    }
}
