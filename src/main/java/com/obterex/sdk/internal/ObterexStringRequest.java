/*
 * A Volley request that sends a string built by the caller as the raw body and returns the reply
 * as a decoded string with no further parsing. The four-argument constructor defaults to POST; the
 * other takes the HTTP method explicitly. Headers start empty, and getHeaders returns that same
 * map.
 */
package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ObterexStringRequest extends Request<String> {

    private Response.Listener<String> listener;
    private String body;
    private Map<String, String> headers;

    public ObterexStringRequest(int method,
                                String url,
                                String body,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
        this.headers = new HashMap<>();
    }

    public ObterexStringRequest(String url,
                                String body,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.body = body;
        this.headers = new HashMap<>();
    }

    @Override
    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }

    @Override
    public byte[] getBody()
            throws AuthFailureError {
        // The body is encoded with the platform's default charset and sent as is, with no escaping
        // or form encoding.
        return this.body.getBytes();
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        return this.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsed = null;
        try {
            // Bytes are decoded with the charset parsed from the response headers. Only an
            // unsupported charset name becomes a ParseError, so any text body succeeds.
            String dataString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            parsed = Response.success(dataString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException ex) {
            parsed = Response.error(new ParseError(ex));
        }
        return parsed;
    }
}
