// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import okhttp3.Response;

public interface OkHttpResponseListener {
    /** Every HTTP status comes here; the body is already read and can be read again. */
    void onResponse(Response response);

    void onError(ANError anError);
}
