/*
 * Volley request that decodes the response body with the charset named in its headers and parses
 * it with fastjson into mClass, taking its cache entry from the same headers.
 */
package com.norviria.mquery;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class JobjectRequest<T> extends Request<T> {
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    public JobjectRequest(int method, String url, Class<T> clas,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clas;
        mListener = listener;
    }
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(JSONObject.parseObject(jsonString,mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
             // Any failure, whether in decoding or in JSON parsing, becomes a ParseError, which
             // Volley passes to the error listener instead of calling deliverResponse.
             return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

}
