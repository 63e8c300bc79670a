/*
 * Performs HTTP calls with one shared OkHttp client: form POSTs built from key-value pairs,
 * multipart uploads that may carry files, and file downloads with progress. Each request method
 * builds an OkHttp Request, enqueues it, and passes the result to a StringResponseListener or an
 * OnFileProgressListener. When the context is an Activity, each callback is moved to its UI
 * thread; otherwise it runs on the OkHttp callback thread. Request listeners get a Cancelable that
 * wraps the Call. A listener whose isCanceled is true when the result arrives gets no callback at
 * all.
 */
package com.cymemex.eboxlibrary.net;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnResponseListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("WeakerAccess")
public class NetUtil {
    private static final String TAG = "TAG";
    /**
     * Connect 30 s, read 10 min and write 60 s apply to every request and download, since all of
     * them use this one client.
     */
    private static final OkHttpClient client;

    static {
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

    }

    /**
     * Turns alternating keys and values into a map. For example, ("a", 1, "b", null) gives {a="1",
     * b=""}. Keys go through toString and values through parseToString, so no value is null.
     */
    public static Map<String, String> keyValueMap(Object... keyValue) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValue.length; i += 2) {
            // An odd number of arguments throws ArrayIndexOutOfBoundsException at the last key.
            // With duplicate keys, the later value wins.
            map.put(keyValue[i].toString(), parseToString(keyValue[i + 1]));
        }
        return map;
    }

    /**
     * Every entry is sent as a URL-encoded form field, POSTed to command.getUrl().
     */
    private static Request createSimpleRequest(IHttpCommand command, Map<String, String> map) {
        FormBody.Builder builders = new FormBody.Builder();
        for (String key : map.keySet()) {
            builders.add(key, map.get(key));
        }
        return new Request.Builder()
                .url(command.getUrl())
                .post(builders.build())
                .build();
    }

    /**
     * File values become file parts named after the file, with type application/octet-stream. Any
     * other value, null included, becomes a text part via parseToString.
     */
    private static Request createUploadRequest(IHttpCommand command, Map<String, Object> map) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof File) {
                File file = (File) value;
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addFormDataPart(key, file.getName(), fileBody);
            } else {
                builder.addFormDataPart(key, parseToString(value));
            }
        }
        return new Request.Builder().url(command.getUrl()).post(builder.build()).build();
    }

    public static void sendRequest(final Context context, IHttpCommand command, final StringResponseListener listener, Object... keyValue) {
        Map<String, String> map = keyValueMap(keyValue);
        sendRequest(context, command, listener, map);
    }

    public static void sendRequest(Context context, IHttpCommand command, StringResponseListener listener, Map<String, String> parameter) {
        // This runs before the form body is built, so anything setData puts into parameter is
        // sent. It is skipped for commands whose autoSetUuid is false, such as the log command.
        if (command.autoSetUuid() && BaseActivity.signUtil != null) {
            BaseActivity.signUtil.setData(command, parameter);
        }
        sendRequest(context, createSimpleRequest(command, parameter), listener, null);
    }

    private static void sendRequest(final Context context,
                                    Request request,
                                    final StringResponseListener listener,
                                    final NetLogUtil log) {
        final Call call = client.newCall(request);
        // The listener receives the Cancelable before the call is enqueued, so its cancel()
        // reaches this Call from showProgress onward.
        final OkHttpCancelable cancelable = new OkHttpCancelable(call);
        listener.setCancelable(cancelable);
        listener.showProgress();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call callInstance, final IOException e) {
                // OkHttp calls back on its own thread. A canceled listener, a finishing Activity
                // or an exited application gets nothing.
                if (listener.isCanceled()) {
                    return;
                }
                run(context, new Runnable() {
                    @Override
                    public void run() {
                        String msg = getNetErrorMessage(context, e);
                        listener.onFailed(msg);
                    }
                });
            }

            @Override
            public void onResponse(Call callInstance, final Response response) throws IOException {
                if (listener.isCanceled()) {
                    response.close();
                    return;
                }
                final String rawResponse;
                if (response.isSuccessful()) {
                    try {
                        // The body is read here, off the UI thread. A read error is passed to
                        // onFailure, which rechecks cancellation and then reports the error text.
                        rawResponse = response.body().string();
                    } catch (IOException e) {
                        onFailure(callInstance, e);
                        return;
                    }
                } else {
                    // For a status outside 200-299 the body is discarded, and only the generic
                    // failure text reaches the listener.
                    rawResponse = null;
                    response.close();
                }
                run(context, new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            listener.onResponse(rawResponse);
                        } else {
                            listener.onFailed(context.getString(R.string.request_failed_tip));
                        }
                    }
                });
            }
        });
    }

    /**
     * An Activity context moves the action to its UI thread. Any other context runs it at once on
     * the calling thread, which for callbacks is OkHttp's worker thread.
     */
    private static void run(Context context, Runnable action) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        } else {
            action.run();
        }
    }

    /**
     * Every error other than a socket timeout, null included, maps to the generic failure text.
     */
    private static String getNetErrorMessage(Context context, @Nullable Exception error) {
        if (error instanceof SocketTimeoutException) {
            return context.getString(R.string.request_timeout);
        }
        return context.getString(R.string.request_failed_tip);
    }

    /**
     * A GET download straight into file with no cancel hook. The listener gets onProgress after
     * each chunk, then onFinish(false, null) on success or onFinish(true, message) on any failure.
     */
    public static void download(final Context context, String url, final File file, final OnFileProgressListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                run(context, new Runnable() {
                    @Override
                    public void run() {
                        e.printStackTrace();
                        listener.onFinish(true, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    RandomAccessFile rafile = null;
                    try {
                        // Mode rwd writes each chunk's content to storage synchronously.
                        rafile = new RandomAccessFile(file, "rwd");
                        long finished = 0L;
                        // Total is -1 when the response gives no length, so progress can report
                        // finished with total -1.
                        long total = body.contentLength();
                        // An older, longer file is cut, so none of its bytes stay after the new ones.
                        rafile.setLength(0);
                        // Each read returns at most 1024 bytes. A 2500-byte body therefore gives
                        // at least three onProgress calls, with finished rising to 2500.
                        byte[] datas = new byte[1024];
                        int length;
                        InputStream inputStream = body.byteStream();
                        while ((length = inputStream.read(datas)) != -1) {
                            finished += length;
                            rafile.write(datas, 0, length);
                            postOnProgress(finished, total);
                        }
                    } catch (IOException e) {
                        // A read or write error goes through onFailure, so the listener gets
                        // onFinish(true, message); the finally block still closes the body and the
                        // file.
                        onFailure(call, e);
                        return;
                    } finally {
                        body.close();
                        if (rafile != null) {
                            rafile.close();
                        }
                    }
                    // Success is reported only after the file has been closed.
                    run(context, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(false, null);
                        }
                    });
                } else {
                    response.close();
                    // A status outside 200-299 is reported as onFinish(true, message), with the
                    // HTTP reason phrase as the message.
                    onFailure(call, new IOException(response.message()));
                }
            }

            void postOnProgress(final long progress, final long total) {
                run(context, new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress, total);
                    }
                });
            }
        });
    }

    /**
     * Builds a multipart body from the map. Unlike the map form of sendRequest, no signUtil step
     * runs here.
     */
    public static void upload(final Context context, IHttpCommand command, Map<String, Object> parameter, OnResponseListener listener) {
        Request request = createUploadRequest(command, parameter);
        sendRequest(context, request, listener, null);
    }

    @Nullable
    private static String getUserMobile() {
        // Returns an empty string, not null, when no signUtil is set.
        return BaseActivity.signUtil != null ? BaseActivity.signUtil.getMobile() : "";
    }

    /**
     * A TextView yields its current text and null yields an empty string; anything else uses
     * toString.
     */
    private static String parseToString(Object v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        return v != null ? v.toString() : "";
    }

    /**
     * Delegates both methods to the OkHttp Call, so cancel state comes from OkHttp itself.
     */
    private static final class OkHttpCancelable implements Cancelable {
        private Call call;

        OkHttpCancelable(Call call) {
            this.call = call;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }
    }
}
