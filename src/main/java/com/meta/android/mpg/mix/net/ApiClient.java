/*
 * Sends JSON POSTs through HttpHelper and turns the reply into the type named by the caller's
 * HttpCallback. The three public methods all end in post. post reads that type from the callback's
 * class on the calling thread, and HttpHelper builds the body from CommonParams and the request's
 * parameters on its pool thread and parses the reply there. The parsed result and any error are
 * both then posted to the main thread through ThreadUtils.
 */
package com.meta.android.mpg.mix.net;

import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.http.BodyProvider;
import com.meta.android.mpg.mix.http.HttpHelper;
import com.meta.android.mpg.mix.http.NetCallback;
import com.meta.android.mpg.mix.http.NetResponse;
import com.meta.android.mpg.mix.json.ValueDeserializer;
import com.meta.android.mpg.mix.params.CommonParams;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.ThreadUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Posts JSON to the SDK server: the request's parameters plus CommonParams.build(). The reply is
 * read into the type the callback names (HttpCallback's type argument), and the callback runs on
 * the main thread.
 */
public class ApiClient {

    /**
     * volatile, so the double-checked lazy creation below publishes a fully built instance.
     */
    private static volatile ApiClient instance;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * The whole reply is read as T.
     */
    public <T> void request(String url, Map<String, Object> params, HttpCallback<T> callback) {
        post(url, null, params, callback);
    }

    /**
     * The reply is the {code, message, data} envelope, data read as T.
     */
    public <T> void requestResult(String url, Map<String, Object> params, HttpCallback<ApiResponse<T>> callback) {
        post(url, null, params, callback);
    }

    public <T> void requestResultWithHeaders(String url, Map<String, String> headers, Map<String, Object> params,
                                             HttpCallback<ApiResponse<T>> callback) {
        post(url, headers, params, callback);
    }

    private <R> void post(String url, Map<String, String> headers, Map<String, Object> params, final HttpCallback<R> callback) {
        // Resolved here on the caller's thread, from the callback's class, before any work is
        // queued.
        final Type type = resolveType(callback);
        HttpHelper.with(AppContextHolder.getContext()).request(url, "POST", headers, new BodyProvider() {
            @Override
            public String provideBody() {
                // The body is built when HttpHelper is about to send, on the pool thread, so
                // CommonParams are read at that moment.
                return buildBody(params);
            }
        }, new NetCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                final R result;
                try {
                    // Parsed on the pool thread; only the finished result crosses to the UI
                    // thread.
                    result = (R) parse(response.getBody(), type);
                } catch (Exception e) {
                    Logger.error(e, "parse reply of %s failed", url);
                    // A reply that does not fit the expected shape reaches the caller as code -1
                    // with the parse-error text, not as an exception.
                    deliverError(callback, -1, "数据解析异常");
                    return;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error(e, "request %s failed", url);
                // Network failures and non-2xx replies both arrive here; for a non-2xx reply the
                // message is, for example, "HTTP 500".
                deliverError(callback, -1, e.getMessage());
            }
        });
    }

    private void deliverError(final HttpCallback<?> callback, final int code, final String msg) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    private String buildBody(Map<String, Object> params) {
        JSONObject body = new JSONObject();
        try {
            // Common parameters go in first, so a request parameter with the same key replaces the
            // common value.
            for (Map.Entry<String, String> entry : CommonParams.build().entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // The body built up to the failure is still sent.
            Logger.error(e, "build request body failed");
        }
        return body.toString();
    }

    /**
     * The type argument HttpCallback is given by the callback's class (or a superclass of it);
     * Object when it names none.
     */
    private static Type resolveType(HttpCallback<?> callback) {
        Class<?> clazz = callback.getClass();
        // Only superclasses are walked, so the type is found when a class in that chain extends
        // HttpCallback with an argument. For new HttpCallback<ApiResponse<AccountInfo>>() {}, that
        // argument is ApiResponse<AccountInfo>.
        while (clazz != null && clazz != HttpCallback.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == HttpCallback.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable, such as one from a generic subclass, carries no class and falls
                // back to Object.
                return (arg instanceof Class || arg instanceof ParameterizedType) ? arg : Object.class;
            }
            clazz = clazz.getSuperclass();
        }
        return Object.class;
    }

    private static Object parse(String body, Type type) throws Exception {
        // An empty or blank body gives onSuccess a null result, not an error.
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        Object json = new JSONTokener(body).nextValue();
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ApiResponse.class) {
            // An envelope type needs a JSON object. An array or bare value throws
            // ClassCastException here, which post reports as a parse error.
            JSONObject object = (JSONObject) json;
            ApiResponse<Object> response = new ApiResponse<>();
            // A missing code reads as -1 and a missing message as null.
            response.code = object.optInt("code", -1);
            response.message = object.optString("message", null);
            response.data = ValueDeserializer.deserialize(object.opt("data"), ((ParameterizedType) type).getActualTypeArguments()[0]);
            return response;
        }
        return ValueDeserializer.deserialize(json, type);
    }
}
