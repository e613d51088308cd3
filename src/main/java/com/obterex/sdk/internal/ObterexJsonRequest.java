/*
 * A Volley request that sends a map of parameters as a URL-encoded form body and parses the reply
 * as a JSON object. Callers either pass an explicit HTTP method or use the shorter constructor,
 * which defaults to POST. They can add an Authorization header through setAuth before queueing and
 * receive the parsed object through the listener. Replies that cannot be decoded or are not JSON
 * reach the error listener as a ParseError.
 */
package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexJsonRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> parameters;
    private Map<String, String> headers;

    public ObterexJsonRequest(int method,
                              String url,
                              Map<String, String> parameters,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.parameters = parameters;
        // Starts empty. getHeaders returns this same map, so entries added by setAuth before the
        // request is sent go out with it.
        this.headers = new HashMap<>();
    }

    public ObterexJsonRequest(String url,
                              Map<String, String> params,
                              Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = responseListener;
        this.parameters = params;
        this.headers = new HashMap<>();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        this.listener.onResponse(response);
    }

    @Override
    public byte[] getBody()
            throws AuthFailureError {
        // Each key and value is URL-encoded in UTF-8, and the pairs are joined with '&' in map
        // iteration order. For {"q": "a b", "n": "1"} iterated in that order, the body is
        // "q=a+b&n=1". An empty map gives an empty body.
        StringBuilder bodyBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : this.parameters.entrySet()) {
                if (bodyBuilder.length() > 0) {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return bodyBuilder.toString().getBytes();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        return this.headers;
    }


    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return this.parameters;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed = null;
        try {
            // Decodes the bytes with the charset named in the response headers, then requires the
            // text to be a JSON object. A JSON array or plain text raises JSONException and
            // becomes a ParseError.
            String dataString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            parsed = Response.success(new JSONObject(dataString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException ex) {
            parsed = Response.error(new ParseError(ex));
        }
        return parsed;
    }

    public void setAuth(String authToken) {
        this.headers.put("Authorization", authToken);
    }
}
