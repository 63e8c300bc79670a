package com.cymemex.eboxlibrary.data;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Full provider details on top of the simple info: open state, contact, hours, coordinates,
 * addresses, images and provider number.
 */
public interface IProviderInfo extends ISimpleProviderInfo {
	boolean isOpen();

	String getContact();

	String getOpenTime();

	LatLng getLatLng();

	String getDetailAddress();

	String getInstallAddress();

	List<String> getImages();

	String getImgUrl(String image);

	String getProviderNumber();
}
