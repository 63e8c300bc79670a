package com.garrolia.imagecaputer;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageSetter {
	/**
	 * ImageCaputer为您对ImageView所做的ViewHolder进行赋值
	 * @param image	ViewHolder中显示图片的ImageView
	 * @param uri		图片uri
	 */
	void setImage(ImageView image, Uri uri);
}
