// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import okhttp3.Response;
import org.json.JSONObject;

public interface OkHttpResponseAndJSONObjectRequestListener {
    /** response is null when the body is empty or not a JSON object. */
    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
