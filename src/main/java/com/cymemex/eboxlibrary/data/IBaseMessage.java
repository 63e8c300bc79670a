package com.cymemex.eboxlibrary.data;

/**
 * Comparable message with a time, request id, date text, package, success and failure counts,
 * title, text, image and MessageType.
 */
public interface IBaseMessage<T> extends Comparable<T> {

	public long getTime();

	int getRequestId();

	String getDateString();

	/**
	 * 快件数量
	 */
	int getPackageCount();

	int getSuccessCount();

	int getFailedCount();

	/**
	 * title like "取件申请"
	 */
	String getTitle();

	String getContent();

	String getImageUrl();

	MessageType getMessageType();

}
