/*
 * A base activity that wraps a map view and the device location for its subclasses. onCreate
 * prepares the location helper and the icon height. A subclass then calls initMap, which puts a
 * MapView in place of a placeholder view, centres it on the last known location at zoom 13, hides
 * the zoom controls and can register a location listener. Lifecycle calls are passed on to the
 * MapView. Markers are kept by string key, so repeated setMarker calls move an existing marker
 * instead of adding another.
 */
package com.cymemex.ebox;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.util.LocationHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseMapActivity extends IBaseActivity
{
	/**
	 * z-index given to every marker that setMarker creates.
	 */
	public static final int DEFAULT_LAYER_INDEX = 9;
	public static final String KEY_MY_LOCATION = "key_my_location";
	protected LocationClient locationClient;
	protected LocationHelper locationHelper;
	/**
	 * Zoom used when initMap centres the map and when showLocation gets no level.
	 */
	int MAP_LEVEL = 13;
	protected MapView mapView;
	protected BaiduMap map;
	/**
	 * Negative pixel height of the location icon, set by initIconHeight.
	 */
	protected int moveUp;
	protected boolean locationUpdated;// 是否已经定位了
	/**
	 * Key to marker; setMarker reuses an entry for the same key, and getMarkerName searches it in
	 * reverse.
	 */
	protected Map<String, Marker> markers = new HashMap<String, Marker>();
	/**
	 * 用来获取BitmapDescriptor的私有变量的反射Field
	 */
	private static Field isRecycled;
	static
	{
		try
		{
			// If this field is missing, isRecycled stays null and isBitmapDescriptorRecycled
			// reports true for every descriptor.
			isRecycled = BitmapDescriptor.class.getDeclaredField("a");
			isRecycled.setAccessible(true);
		} catch (NoSuchFieldException e)
		{
			isRecycled = null;
		}
	}

	protected void initMap(int mapviewID) throws Exception
	{
		initMap(mapviewID, null);
	}

	protected void initMap(int mapviewID, BDLocationListener locationListener)
			throws Exception
	{
		BaiduMapOptions options = new BaiduMapOptions();
		BDLocation location = Helper.getLocationHelper(context)
				.getLastKnownLocation();
		// With no last known fix, the map opens on the default status of BaiduMapOptions.
		if (location != null)
		{
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			options = options.mapStatus(getMapStatus(point, MAP_LEVEL));
		}
		mapView = new MapView(context, options);
		// The layout only needs a view with this id; it is swapped for the new MapView.
		Helper.replaceView(findViewById(mapviewID), mapView);
		map = mapView.getMap();
		map.setMyLocationEnabled(true);
		hideZoomView(mapView);
		if (locationListener != null)
		{
			// Creates the location helper here if it is not yet set, so registration never uses a
			// null helper.
			if (locationHelper == null)
				initLocation();
			locationHelper.registerLocationListener(locationListener);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mapView != null && !mapView.isActivated())
 mapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mapView != null)
 mapView.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mapView != null)
 mapView.onDestroy();
	}

	public void recycleBitmapDescriptor(BitmapDescriptor... bitmapDescriptors)
	{
		for (BitmapDescriptor bd : bitmapDescriptors)
		{
			// Null entries are skipped, so unset descriptors can be passed.
			if (bd != null)
				bd.recycle();
		}
	}

	public boolean showLocation(BDLocation location, int level)
	{
		// A null location becomes a null point, which the LatLng overload turns into false without
		// moving the map.
		LatLng point = location == null ? null : new LatLng(
				location.getLatitude(), location.getLongitude());
		return showLocation(point, level);
	}

	public boolean showLocation(LatLng point)
	{
		return showLocation(point, MAP_LEVEL);
	}

	public boolean showLocation(LatLng point, int level)
	{
		if (point == null)
			return false;
		// Marks that a real point has been shown; a null point returns before this and leaves the
		// flag alone.
		locationUpdated = true;
		MapStatus mMapStatus = getMapStatus(point, level);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		map.setMapStatus(mMapStatusUpdate);
		return true;
	}

	MapStatus getMapStatus(LatLng point, int level)
	{
		// For example, a point with level 13 gives a status centred on that point at zoom 13.
		return new MapStatus.Builder().target(point)
				.zoom(level).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initLocation();
		initIconHeight();
	}

	protected void initIconHeight()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the image size without allocating pixels; an icon 48 px high gives moveUp =
		// -48.
		options.inJustDecodeBounds = true;
		// 若icon变了,只需替换下面的资源id
		BitmapFactory.decodeResource(getResources(), R.drawable.map_location_blue, options);
		moveUp = -options.outHeight;
	}

	public void showMapErrorThenFinish()
	{
		Toast.makeText(context, getString(R.string.baidu_map_error),
				Toast.LENGTH_LONG).show();
		finish();
	}

	protected void initLocation()
	{
		locationHelper = Helper.getLocationHelper(context);
		locationClient = locationHelper.getLocationClient();
	}

	public boolean updateMyLocation()
	{
		// Reads the client's cached fix and does not request a new one; returns false when there
		// is none yet.
		BDLocation location = locationClient.getLastKnownLocation();
		if (location == null)
			return false;
		MyLocationData locData = new MyLocationData.Builder().accuracy(0f)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		map.setMyLocationData(locData);
		return true;
	}

	/**
	 * 设置定位的图标
	 * 
	 * @param drawableID
	 *            传-1则使用默认的定位图标
	 */
	public void setLocationIcon(int drawableID)
	{
		BitmapDescriptor descriptor = drawableID != -1 ? BitmapDescriptorFactory
				.fromResource(drawableID) : null;
		map.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, descriptor));
	}

	public Marker setMarker(String key, BDLocation location, int icon_rid)
	{
		// No location gives no marker and null.
		if (location == null)
			return null;
		LatLng point = new LatLng(location.getLatitude(),
				location.getLongitude());
		return setMarker(key, point, icon_rid);
	}

	public Marker setMarker(String key, LatLng point, int icon_rid)
	{
		// Creates a new descriptor from the resource on every call.
		return setMarker(key, point, BitmapDescriptorFactory
				.fromResource(icon_rid));
	}

	public Marker setMarker(String key, BDLocation location,
			BitmapDescriptor icon)
	{
		if (location == null)
			return null;
		LatLng point = new LatLng(location.getLatitude(),
				location.getLongitude());
		return setMarker(key, point, icon);
	}

	public Marker setMarker(String key, LatLng point, BitmapDescriptor icon)
	{
		Marker marker = null;
		// Before initMap sets map, nothing is added and null is returned. The first call for a key
		// adds an overlay titled with the key; later calls only change the icon and position.
		if (map != null)
		{
			marker = markers.get(key);
			if (marker == null)
			{
				OverlayOptions optionsTo = new MarkerOptions().icon(icon)
						.position(point).zIndex(DEFAULT_LAYER_INDEX);
				marker = (Marker) map.addOverlay(optionsTo);
				marker.setTitle(key);
				markers.put(key, marker);
			} else
			{
				marker.setIcon(icon);
				marker.setPosition(point);
			}
		}
		return marker;
	}

	protected String getMarkerName(Marker marker)
	{
		// A linear search by equals over all keys; returns null when the marker was not added
		// through setMarker.
		Iterator<String> iterator = markers.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			if (markers.get(key).equals(marker))
				return key;
		}
		return null;
	}

	private void hideZoomView(MapView mapView)
	{
		int count = mapView.getChildCount();
		ZoomControls zoom = null;
		// Only direct children are checked, and only the first ZoomControls found is hidden; if
		// there is none, nothing changes.
		for (int i = 0; i < count; i++)
		{
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls)
			{
				zoom = (ZoomControls) child;
				break;
			}
		}
		if (zoom != null)
			zoom.setVisibility(View.GONE);
	}

	/**
	 * 当前的BitmapDescriptor 及 其所引用的bitmap是否已经被回收,
	 * 该方法是通过反射BitmapDescriptor的私有成员来判断的
	 */
	public boolean isBitmapDescriptorRecycled(BitmapDescriptor descriptor)
	{
		// Reports true for a null descriptor, a missing field or a failed read; otherwise true
		// only when the private field reads as null.
		if (descriptor != null && isRecycled != null)
		{
			try
			{
				Object object = isRecycled.get(descriptor);
				return object == null;
			} catch (IllegalAccessException e)
			{
			}
		}
		return true;
	}
}
