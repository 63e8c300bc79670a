/*
 * Single-method callback handed a list of ImageHolder objects.
 */
package com.garrolia.imagecaputer;

import java.util.List;

public interface OnUploadCompleteListener {
	/**	请在此处取得你服务器的网络地址 */
	void onUploadCompleted(List<ImageHolder> imageHolders);
}
