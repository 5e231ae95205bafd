// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
