/*
 * Failure handler preset with the two button labels for close and retry.
 */
package com.cymemex.eboxlibrary.data;

public abstract class SimpleFailedHandler extends OnFailedHandler {

	public SimpleFailedHandler() {
		super("关闭", "重试");
	}

}
