/*
 * Generic packet carrying an integer code and a typed data payload; toString serializes the whole
 * object to JSON with one shared static Gson instance.
 */
package com.cymemex.eboxlibrary.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class Packet<Data> extends BasePacket implements Serializable,KeepFiled {
	protected static final Gson gson = new Gson();
	public int code;
	public Data data;

	@Override
	public String toString() {
		return gson.toJson(this);
	}
}
