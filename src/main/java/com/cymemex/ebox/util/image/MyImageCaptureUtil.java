/*
 * Replaces the base image-capture helper's dialogs with app-styled ones: a vertical chooser that
 * starts camera capture or gallery picking for the tapped view, and a rationale prompt before
 * permissions are requested. The inherited flow stays in charge. These overrides only decide when
 * to call its takePhoto, pickImage and requestPermissions methods.
 */
package com.cymemex.ebox.util.image;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

import com.garrolia.imagecaputer.ImageCaptureUtil;
import com.garrolia.imagecaputer.ImageSetter;
import com.cymemex.eboxlibrary.CommonBase;

public class MyImageCaptureUtil extends ImageCaptureUtil {

    public <T extends View.OnCreateContextMenuListener> MyImageCaptureUtil(T activityOrFragment) {
        super(activityOrFragment);
    }

    public <T extends View.OnCreateContextMenuListener> MyImageCaptureUtil(T activityOrFragment, ImageSetter imageSetter) {
        super(activityOrFragment, imageSetter);
    }

    @Override public void showChooseDialog(@NonNull final View imageView) {
        CommonBase.showVerticalDecisionDialog(imageView.getContext(), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Case 0 starts the camera and case 1 opens the gallery, both targeting the same
                // view. Any other value only dismisses the dialog.
                switch (which) {
                    case 0:
                        takePhoto(imageView);
                        break;
                    case 1:
                        pickImage(imageView);
                        break;
                }
            }
        }, "拍照", "从相册选择", "取消").setCanceledOnTouchOutside(true);
    }

    @Override protected void showRequestPermissionsDialog(final boolean takePhoto) {
        // When a rationale should be shown, the user must confirm before permissions are requested
        // again. Otherwise the request goes out at once. The message names the camera or the file
        // read/write permission, depending on takePhoto.
        if (shouldShowRequestPermissionRationale(takePhoto)) {
            String msg = "请开启【" + (takePhoto?"拍照":"文件读写") + "】权限，以便使用此功能";
            CommonBase.showDecisionDialog(context, msg, "取消", "开启", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the positive button leads to a request. The negative button just closes
                    // the prompt.
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        requestPermissions(takePhoto);
                    }
                }
            });
        } else {
            requestPermissions(takePhoto);
        }
    }
}
