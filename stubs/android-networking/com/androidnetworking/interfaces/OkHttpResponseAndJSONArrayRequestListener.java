// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import okhttp3.Response;
import org.json.JSONArray;

public interface OkHttpResponseAndJSONArrayRequestListener {
    /** response is null when the body is empty or not a JSON array. */
    void onResponse(Response okHttpResponse, JSONArray response);

    void onError(ANError anError);
}
