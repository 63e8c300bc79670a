/*
 * Wraps a message whose payload is a MessageContent and derives its kind, counts, title and
 * display text from detail_type and that payload. getMessageType, getTitle and getContent each
 * compute their value once and cache it in a field, so later changes to detail_type or content are
 * not picked up. The count getters catch every exception, so a null payload or list gives 0. Link
 * fields come straight from content, and subclasses supply getTime.
 */
package com.cymemex.eboxlibrary.data;

import com.google.gson.Gson;
import com.cymemex.eboxlibrary.Helper;

import java.util.List;

public abstract class BaseMessage<T> implements IBaseMessage<T>, EboxEvent {
	protected static Gson gson = Helper.getGson();
	MessageContent content;
	MessageType messageType;
	public int detail_type;
	private String title;
	private String realContent;

	@Override
	public MessageType getMessageType() {
		// MessageType.get throws IllegalArgumentException for a code in none of its state lists,
		// such as 12 or 13.
		if (messageType == null) {
			messageType = MessageType.get(detail_type);
		}
		return messageType;
	}

	/**
	 * 快件数量
	 */
	@Override
	public int getPackageCount() {
		int count = 0;
		try {
			// A nonzero count wins; otherwise the array size is used, so count 0 with a
			// three-element array gives 3.
			if (content.count!=0) {
				count = content.count;
			}else{
				count=content.array.size();
			}
		} catch (Exception e) {}
		return count;
	}

	@Override
	public int getSuccessCount() {
		int count = 0;
		try {
			count = content.status.success.size();
		} catch (Exception e) {}
		return count;
	}

	@Override
	public int getFailedCount() {
		int count = 0;
		try {
			count = content.status.fail.size();
		} catch (Exception e) {}
		return count;
	}

	public void initEboxEvent(){}

	static final String[] titles = MessageType.MESSAGE_TYPES.split(" ");
	/**
	 * title like "取件申请"
	 */
	@Override
	public String getTitle() {
		if (title == null) {
			// Every code except 12 and 13 is looked up by number prefix. For example, 4 matches
			// "4存入申请回执", and stripping the one-digit prefix leaves "存入申请回执". With no match, the
			// title stays the bare number string.
			if (detail_type != 12 && detail_type != 13) {
				title = String.valueOf(detail_type);
				for (String t : titles) {
					if (t.startsWith(title)) {
						title = t.substring(String.valueOf(detail_type).length());
						break;
					}
				}
			} else {
				title = content.getTitle();
			}
		}
		return title;
	}

	@Override
	public String getContent() {
		if (realContent == null) {
			List<String> list = null;
			switch (getMessageType()) {
				case incoming:
					list = content.status.fail;
					break;
				case outgoing:
					list = content.array;
					break;
				case system:
					realContent = "";
					return realContent;
			}
			// Each item is wrapped in 【】 on its own line, and the last newline is removed, so
			// ["A","B"] gives "【A】\n【B】".
			StringBuilder sb = new StringBuilder();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					sb.append("【").append(list.get(i)).append("】\n");
				}
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			realContent = sb.toString();
		}
		return realContent;
	}

	@Override
	public String getUrl() {
		return content.getUrl();
	}

	@Override
	public String getSummary() {
		return content.getSummary();
	}

	@Override
	public String getThumbUrl() {
		return content.getThumbUrl();
	}

	@Override
	public abstract long getTime();
}
