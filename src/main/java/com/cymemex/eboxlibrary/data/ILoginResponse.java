package com.cymemex.eboxlibrary.data;

/**
 * Login result with a readable and writable UUID, mobile number and photo.
 */
public interface ILoginResponse {
	String getUUID();

	void setUUID(String uuid);

	String getMobile();

	void setMobile(String mobile);

	String getPhoto();

	void setPhoto(String photo);
}
