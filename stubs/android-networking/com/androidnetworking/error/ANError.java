// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.error;

/**
 * A failed request. errorDetail is "connectionError" (no answer, errorCode 0),
 * "responseFromServerError" (HTTP status >= 400 in errorCode, the body in errorBody)
 * or "parseError" (the body could not be read as asked).
 */
public class ANError extends Exception {
    private final String errorDetail;
    private final int errorCode;
    private final String errorBody;

    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
