/*
 * Builds OkHttp requests (form posts from RequestParam arrays or a map, multipart uploads, plain
 * GETs) and sends them all through send on one shared client. send queues the call on OkHttp's
 * worker threads and posts each outcome to the main looper, so callbacks may touch views. A
 * network failure, a non-2xx status, or a JSONException thrown from onResult ends in onError.
 */
package com.quatenor.app.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts forms and files to the app's backend, and gets pages of it. Answers reach the callback on the main thread.
 */
public class HttpUtil {

    /**
     * One client serves every request, so all calls share its dispatcher, which is what cancelAll
     * acts on.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback call is posted through this main-looper handler, never run on OkHttp's
     * threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface HttpCallback<T> {
        /**
         * onResult may throw JSONException; send catches it and reports it through onError with
         * the same request.
         */
        void onResult(T response) throws JSONException;

        void onError(Request request, Exception e);
    }

    /** One form field. */
    public static class RequestParam {
        final String key;
        final String value;

        public RequestParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** Posts the params as a form. */
    public static void request(String url, HttpCallback<String> callback, RequestParam... params)
            throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (RequestParam param : params) {
            // Fields keep the array's order, and a repeated key is sent as a repeated field.
            form.add(param.key, param.value);
        }
        send(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /** Gets the url. */
    public static void get(String url, HttpCallback<String> callback) throws IOException {
        send(new Request.Builder().url(url).build(), callback);
    }

    /** Cancels the requests on their way; their callbacks get onError. */
    public static void cancelAll() {
        client.dispatcher().cancelAll();
    }

    public static void postParams(String url, HttpCallback<String> callback, Map<String, String> params)
            throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // The map's iteration order decides the order of the fields.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /** Posts the file under fileKey together with the params, as multipart form data. */
    public static void uploadFile(String url, HttpCallback<String> callback, File file, String fileKey,
            RequestParam... params) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (RequestParam param : params) {
            body.addFormDataPart(param.key, param.value);
        }
        // The file part follows the other fields and is named after the file itself. The body
        // reads the file only when the request is written, so the file must still exist then.
        body.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /** Sends the request; the answer text reaches onResult, a failure or non-2xx answer onError. */
    public static void send(final Request request, final HttpCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException so it joins network failures on the
                    // onError path; a 404, for example, arrives as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on the worker thread because the response is closed in
                    // finally before the posted Runnable runs.
                    final String text = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResult(text);
                            } catch (JSONException e) {
                                callback.onError(request, e);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Reusing onFailure sends these errors to the main thread the same way as
                    // network failures.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection on every path, including after an
                    // exception.
                    response.close();
                }
            }
        });
    }
}
