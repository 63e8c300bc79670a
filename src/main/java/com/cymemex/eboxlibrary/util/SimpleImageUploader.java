/*
 * Uploads image holders strictly one after another: each good reply stores its file_path in the
 * holder and then starts the next index, so only one request is pending at a time. Reaching the
 * end dismisses the progress dialog and passes the same list to the listener. The first failed or
 * cancelled upload ends the chain.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;

import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.CommonImageUploadUtil;
import com.cymemex.eboxlibrary.data.CommonUploadImageResponse;
import com.garrolia.imagecaputer.ImageCaptureUtil;
import com.garrolia.imagecaputer.ImageHolder;
import com.garrolia.imagecaputer.OnUploadCompleteListener;

import java.util.List;

/**
 * Uploads the pictures one after another to the image host (CommonImageUploadUtil) as
 * uploadType. The listener gets the holders with their URLs, or null when one fails or the
 * progress dialog is cancelled.
 */
public class SimpleImageUploader implements ImageCaptureUtil.Uploader {
    private final Context context;
    private final int uploadType;
    private final OnUploadCompleteListener listener;

    public SimpleImageUploader(Context context, int uploadType, OnUploadCompleteListener listener) {
        this.context = context;
        this.uploadType = uploadType;
        this.listener = listener;
    }

    @Override
    public void upload(List<ImageHolder> holders) {
        // An empty list reaches the end at once: the dialog is dismissed and the listener gets the
        // empty list.
        upload(holders, 0);
    }

    private void upload(final List<ImageHolder> holders, final int index) {
        if (index == holders.size()) {
            Helper.dismissProgressDialog(context);
            listener.onUploadCompleted(holders);
            return;
        }
        final ImageHolder holder = holders.get(index);
        CommonImageUploadUtil.upload(context, holder.getUploadFile(), uploadType, new CommonImageUploadUtil.OnResponseListener() {
            @Override
            public void onResopone(CommonUploadImageResponse response, boolean isCanceled) {
                // All three checks are needed, since file_path is read from data.
                if (response != null && response.isSuccess() && response.data != null) {
                    holder.setUploadedImageUrl(response.data.file_path);
                    upload(holders, index + 1);
                    return;
                }
                // A cancelled upload shows no error and dismisses no dialog, but the listener
                // still gets null; holders uploaded earlier keep their URLs.
                if (!isCanceled) {
                    Helper.dismissProgressDialog(context);
                    Helper.showDialog(context, "上传图片失败");
                }
                listener.onUploadCompleted(null);
            }
        });
    }
}
