// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.common;

public class Method {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    /**
     * PATCH is 4 here; in the library 4 is HEAD and PATCH is 5.
     */
    public static final int PATCH = 4;

    static final String[] NAMES = {"GET", "POST", "PUT", "DELETE", "PATCH"};
}
