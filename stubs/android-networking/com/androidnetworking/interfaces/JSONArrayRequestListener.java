// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONArray;

public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);

    void onError(ANError anError);
}
