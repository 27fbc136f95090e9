/*
 * Stand-in for Fast Android Networking's entry point (not served by Maven Central): only the
 * members this app calls. The HTTP work is done by OkHttp.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
