package com.cymemex.eboxlibrary.data;

import java.util.List;

/**
 * Message payload with a count, success and fail lists, an item array, and title and link fields.
 * getTime returns 0, so the real time comes from the enclosing message.
 */
public class MessageContent implements EboxEvent {
	public int count;
	public class StatusItem {
		public List<String> success;
		public List<String> fail;
	}

	public StatusItem status;
	public List<String> array;
	String title;
	String url;
	String summary;
	String thumb_url;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public String getThumbUrl() {
		return thumb_url;
	}

	@Override
	public long getTime() {
		return 0;
	}
}
