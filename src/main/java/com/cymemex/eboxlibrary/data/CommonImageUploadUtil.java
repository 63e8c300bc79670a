/*
 * Uploads one image file to a fixed endpoint as a multipart POST and reports the outcome through a
 * callback. A progress dialog is shown first. The file and the signed fields from CommonImageSign
 * are packed into one RequestParams and posted with a shared asynchronous client. The parsed
 * response, a failure or a cancellation of the dialog each end in a single OnResponseListener
 * call, and isCanceled tells a user cancel apart from a network failure.
 */
package com.cymemex.eboxlibrary.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.cymemex.eboxlibrary.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;

public class CommonImageUploadUtil {

    /**
     * Shared by every upload; it is created on the first call and reused after that.
     */
    static AsyncHttpClient client;

    public static void upload(final Context context, File file, int upload_type, final OnResponseListener listener) {
        final Helper h = Helper.getInstance();
        final Dialog dialog = h.showProgressDialog(context);

        RequestParams params = new RequestParams();
        // Adding the file can throw IOException when the file can't be read; the dialog is then
        // dismissed, a message is shown and no request is sent.
        try {
            params.put("image_file", file);
        } catch (IOException e) {
            h.dismissProgressDialog(context);
            h.showDialog(context, "读取图片文件失败，上传任务已取消");
            return;
        }
        if (client == null) client = new AsyncHttpClient();
        // Every signed field from setSign becomes a plain form field next to the file.
        Map<String, String> map = CommonImageSign.setSign("upload_type", String.valueOf(upload_type));
        for (String key : map.keySet()) {
            params.put(key, map.get(key));
        }

        final RequestHandle request = client.post("https://interface.parcel-box.example/upload/image/put", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before Gson maps it onto
                // CommonUploadImageResponse.
                CommonUploadImageResponse response = h.getGson().fromJson(new String(responseBody), CommonUploadImageResponse.class);
                listener.onResopone(response, false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure gives a null response with isCanceled false, so the listener can tell
                // it from a user cancel.
                listener.onResopone(null, false);
            }
        });
        // This is registered after post() so the handle exists; cancelling the dialog aborts the
        // request (interrupting if running) and reports null with isCanceled true.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel(true);
                listener.onResopone(null, true);
            }
        });
    }

    public interface OnResponseListener {
        void onResopone(CommonUploadImageResponse response, boolean isCanceled);
    }
}
