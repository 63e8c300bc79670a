/*
 * Callback receiving a message through onParseFailed; it also extends the KeepFiled marker
 * interface.
 */
package com.cymemex.eboxlibrary.data;

public interface ParseFailed extends KeepFiled {
	public void onParseFailed(String msg);
}
