/*
 * Lets the user set a profile photo shown in a SimpleDraweeView. Once an upload command is set,
 * tapping the view opens the chooser. The base flow's onActivityResult yields an image, which is
 * uploaded, and its uploaded URL is sent through the command. When the server responds, the local
 * file URI is saved in the settings and displayed. The settings from BaseActivity.signUtil hold
 * the current photo, and replacing it deletes the previous local file. The host must forward
 * onActivityResult here, and initUploadPhotoSetting must be called before taps do anything.
 */
package com.cymemex.ebox.util.image;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.garrolia.imagecaputer.ImageHolder;
import com.garrolia.imagecaputer.OnUploadCompleteListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.data.BaseSettings;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.DebugUtil;
import com.cymemex.eboxlibrary.util.SimpleImageUploader;

import java.io.File;
import java.util.List;

/**
 * 用户头像设置
 */

public class UserPhotoCaptureUtil extends MyImageCaptureUtil {
    /**
     * Looked up once from the given id in the constructor. A missing view is only logged, not
     * rejected, so later uses assume it exists.
     */
    private final SimpleDraweeView draweeView;
    /**
     * Sizing suffix, derived from user_photo_view_size, that getPhotoUri appends to URLs on the
     * recognised image host.
     */
    private final String tail;
    private IHttpCommand uploadPhotoCommand;
    private String uploadKeyName;

    public <T extends View.OnCreateContextMenuListener> UserPhotoCaptureUtil(T activityOrFragment, int draweeViewId) {
        super(activityOrFragment, null);
        draweeView = (SimpleDraweeView) findViewById(draweeViewId);
        tail = FrescoConfig.cropImageTail(context, R.dimen.user_photo_view_size);
        if (draweeView == null) {
            DebugUtil.loge(context, "draweeView can't be null");
        }
    }

    /**
     * Requires a non-null draweeView. With a null command no click listener is attached, so the
     * chooser cannot be opened from the view.
     */
    public void initUploadPhotoSetting(IHttpCommand uploadPhotoCommand, String uploadKeyName){
        this.uploadPhotoCommand = uploadPhotoCommand;
        this.uploadKeyName = uploadKeyName;
        if (uploadPhotoCommand != null) {
            draweeView.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                showChooseDialog(draweeView);
            }
            });
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Upload starts only when the base class reports that an image was actually obtained; a
        // cancelled pick returns false and does nothing.
        boolean gotImage = super.onActivityResult(requestCode, resultCode, data);
        if (gotImage) {
            uploadImage();
        }
        return gotImage;
    }

    private void uploadImage() {
        uploadImage(new SimpleImageUploader(context, 5, new OnUploadCompleteListener() {
            @Override public void onUploadCompleted(List<ImageHolder> holders) {
                if(holders != null) {
                    // Only the first holder is used even if several are returned.
                    final ImageHolder holder = holders.get(0);
                    //上传服务器图片URL
                    BaseActivity.sendRequest(context, uploadPhotoCommand, new OnResponseListener(context) {
                        @Override public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                            String photo = Uri.fromFile(holder.getUploadFile()).toString();
                            onUploadPhotoSuccess(photo);
                            return false;
                        }
                    }, uploadKeyName, holder.getUploadedImageUrl());
                }
            }
        }));
    }

    protected void onUploadPhotoSuccess(String photo){
        updateStoredPhoto(photo);
        showStoredPhoto();
    }

    private void updateStoredPhoto(String newPhoto) {
        BaseSettings setting = getSettings();
        if(setting != null) {
            String old = setting.getPhoto();

            // The old file is deleted only when the new URI differs, so saving the same photo
            // again does not delete the file just stored. A null newPhoto keeps the old file but
            // still clears the setting.
            if (newPhoto != null && !newPhoto.equals(old)) {
                //删除旧的头像
                deleteUriFile(old);
            }
            //设置新头像
            setting.setPhoto(newPhoto);
            setting.save();
        }
    }

    public void showStoredPhoto() {
        showStoredPhoto(draweeView);
    }
    public void showStoredPhoto(SimpleDraweeView draweeView){
        BaseSettings setting = getSettings();
        if(setting != null) {
            String photoUrl = setting.getPhoto();
            draweeView.setImageURI(getPhotoUri(photoUrl));
        }
    }

    @Nullable
    private BaseSettings getSettings() {
        // Null when no signUtil exists, in which case both storing and showing the photo are
        // skipped silently.
        return BaseActivity.signUtil == null? null : BaseActivity.signUtil.getSetting(context);
    }

    private Uri getPhotoUri(String url) {
        // A null or empty URL yields a null Uri, which clears the view. URLs containing the host
        // shown here get the sizing tail appended. Any other URL, including local file URIs, is
        // parsed unchanged.
        return TextUtils.isEmpty(url) ? null : url.contains("http://img1.cdn.example/")? Uri.parse(url + tail) :  Uri.parse(url);
    }

    private void deleteUriFile(String uri) {
        String fileHead = "file:///";
        if (uri != null && uri.startsWith(fileHead)) {
            File file = new File(uri.substring(fileHead.length() - 1));
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
