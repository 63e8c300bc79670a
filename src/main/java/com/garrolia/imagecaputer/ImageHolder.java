package com.garrolia.imagecaputer;

import java.io.File;

/**
 * One picture of ImageCaptureUtil: the scaled file to upload and, once uploaded, its URL on the
 * server.
 */
public class ImageHolder {
	private final File uploadFile;
	private String uploadedImageUrl;

	ImageHolder(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	public File getUploadFile() {
		return uploadFile;
	}

	/** Null until an uploader has stored the picture. */
	public String getUploadedImageUrl() {
		return uploadedImageUrl;
	}

	public void setUploadedImageUrl(String uploadedImageUrl) {
		this.uploadedImageUrl = uploadedImageUrl;
	}
}
