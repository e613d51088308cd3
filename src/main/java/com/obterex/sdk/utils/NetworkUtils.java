package com.obterex.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetworkUtils {

    private static RequestQueue requestQueue;

    // Every request of the SDK goes through one Volley queue, made on first use.
    public static synchronized <T> Request<T> add(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ContextUtils.getCurrentActivity().getApplicationContext());
        }
        return requestQueue.add(request);
    }
}
