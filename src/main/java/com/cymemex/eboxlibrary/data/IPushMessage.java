package com.cymemex.eboxlibrary.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base for push messages, with Gson mapping JSON "id" to type and "summary" to content. The title
 * and content getters turn null into an empty string, and a parse failure marks the message by
 * setting type to -1.
 */
public abstract class IPushMessage implements Serializable, ParseFailed {

	@SerializedName("id")
	protected int type;

	private int package_id;
	private long timestamp;//时间戳，单位是秒
	private String title;
	/**
	 * 推送内容
	 */
	@SerializedName("summary")
	private String content;

	public abstract boolean isValid();

	public int getMessageId() {
		// Uses package_id when it is nonzero and falls back to type otherwise.
		return package_id != 0 ? package_id : type;
	}

	public int getPackageId() {
		return package_id;
	}

	@NonNull
	public String getTitle() {
		return title != null ? title : "";
	}

	@NonNull
	public String getContent() {
		return content != null ? content : "";
	}

	public int getCostTimeMillis(){
		// timestamp is in seconds, so it is scaled to milliseconds: a message stamped two seconds
		// ago gives about 2000. A zero timestamp gives 0.
		return timestamp != 0 ? (int) (System.currentTimeMillis() - timestamp * 1000) : 0;
	}

	@Override
	public void onParseFailed(String json) {
		type = -1;
	}
}
