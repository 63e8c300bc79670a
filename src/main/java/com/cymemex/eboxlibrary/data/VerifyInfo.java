/*
 * Verification details made of reason fields and lists of image URLs; getImages flattens the lists
 * into three fixed slots.
 */
package com.cymemex.eboxlibrary.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerifyInfo implements KeepFiled, Serializable {
	public String reason_id;
	public String reason_image;
	public String reason_express;
	List<String> express_images;
	List<String> id_images;
	private List<String> images;

	/**
	 * Builds and caches a three-element list: slots 0 and 1 take the first two id_images, and slot
	 * 2 takes the first express_images entry. A null list or missing index keeps that slot's
	 * empty-string placeholder, so one id image and null express_images give [id0, "", ""].
	 */
	public List<String> getImages() {
		if (images != null)
			return images;
		images = new ArrayList<String>();
		images.add("");
		images.add("");
		images.add("");
		for (int i = 0; i < 2; i++) {
			String url = "";
			try {
				url = id_images.get(i);
			} catch (Exception e) {
			}
			images.set(i, url);
		}
		String url = "";
		try {
			url = express_images.get(0);
		} catch (Exception e) {
		}
		images.set(2, url);
		return images;
	}

	@Override
	public String toString() {
		return "VerifyInfo{" +
				"express_images=" + express_images +
				", id_images=" + id_images +
				", reason_id='" + reason_id + '\'' +
				", reason_image='" + reason_image + '\'' +
				", reason_express='" + reason_express + '\'' +
				", images=" + images +
				'}';
	}
}
