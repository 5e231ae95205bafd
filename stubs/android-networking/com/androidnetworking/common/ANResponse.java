// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

/** The outcome of a request run with one of the executeFor... methods. */
public class ANResponse<T> {
    private final T result;
    private final ANError error;
    private final Response okHttpResponse;

    ANResponse(T result, ANError error, Response okHttpResponse) {
        this.result = result;
        this.error = error;
        this.okHttpResponse = okHttpResponse;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }

    /** Null when the server could not be reached. */
    public Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
