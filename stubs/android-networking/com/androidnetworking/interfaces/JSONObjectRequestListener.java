// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
