/*
 * Parses loopj JSON responses into the class passed to the constructor, using one Gson instance
 * per handler.
 */
package com.altelor.location.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

public abstract class AbsHttpResponse<T> extends BaseJsonHttpResponseHandler<T> {

    protected Class<T> clazz;
    protected Gson gson = new Gson();

    public AbsHttpResponse(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected T parseResponse(String responseString, boolean isFailure) throws Throwable {
        // isFailure is ignored, so error bodies are parsed the same way; an empty body or a null
        // class gives null instead of a parse.
        if (TextUtils.isEmpty(responseString)) {
            return null;
        } else if (clazz == null) {
            return null;
        } else {
            try {
                return gson.fromJson(responseString, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown after printing so the handler still sees the parse failure.
                throw e;
            }
        }

    }
}
