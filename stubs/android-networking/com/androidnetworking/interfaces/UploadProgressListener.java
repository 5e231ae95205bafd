// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    /** Called on the main thread while the body is written. */
    void onProgress(long bytesUploaded, long totalBytes);
}
