/*
 * Shows package terminals near the user, or near a place picked from address suggestions, as map
 * markers and as a swipeable card pager. A location fix or a tapped suggestion calls
 * fetchNearbyEboies. Its server reply goes through handleProviders to showEboxOnMap, which fills
 * the shared list with one marker and one card per provider. Selecting a card, by swipe or by
 * marker tap, highlights the matching marker, centres the map on it and asks for a walking route
 * from latLon. The sliding panel resizes the current card while it is dragged and recentres the
 * map when it settles, so list, markers and latLon must be filled before any card or marker
 * handler runs.
 */
package com.cymemex.ebox;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.adapter.SuggestionInfoAdapter;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.ebox.util.BasePagerAdapter;
import com.cymemex.ebox.util.baidumap.OverlayManager;
import com.cymemex.ebox.util.baidumap.WalkingRouteOverlay;
import com.cymemex.ebox.view.TerminalTransformerPager;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.BaseViewPagerBannerHelper;
import com.cymemex.eboxlibrary.util.ForbidViewPagerEdgeEffectUtil;
import com.cymemex.eboxlibrary.util.SimpleTextWatcher;
import com.cymemex.eboxlibrary.util.ViewPagerBannerHelper;
import com.cymemex.eboxlibrary.widget.HackyViewPager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * Acts as its own listener for suggestion taps, location fixes, marker taps, the cancel button and
 * suggestion results, so all these callbacks share the fields below.
 */
public class SendPackageActivity extends BaseMapActivity implements AdapterView.OnItemClickListener, BDLocationListener,
        BaiduMap.OnMarkerClickListener, View.OnClickListener, OnGetSuggestionResultListener {
    View buttonCancel;
    SuggestionSearch suggestionSearch;
    ListView listView;
    View fetching;
    EditText input;
    SuggestionInfoAdapter adapter;
    /**
     * Every suggestion request reuses this one option, with the city fixed; only the keyword is
     * replaced on each text change.
     */
    SuggestionSearchOption option = new SuggestionSearchOption().city("成都");
    /**
     * Marker bitmaps keyed by drawable resource id; initIcon refills entries that are missing or
     * recycled, and onDestroy recycles every value.
     */
    Map<Integer, BitmapDescriptor> icons = new HashMap<>();
    /**
     * Providers now on screen; their order is the pager's page order and the order getItemIndex
     * searches, and marker titles are matched against it.
     */
    List<ProviderInfo> list;
    /**
     * True while the suggestion list is open; it keeps the first nearby reply off the map and
     * makes Back close the search instead of the screen.
     */
    boolean searching;
    /**
     * True only until the first provider reply is handled; that reply is the automatic nearby
     * fetch, and every later one comes from a chosen suggestion.
     */
    boolean nearby = true;
    RoutePlanSearch mSearch;
    RouteLine route;
    OverlayManager routeOverlay;
    Toast notFoundTip;
    BasePagerAdapter<ProviderInfo> pagerAdapter;
    /**
     * Set once a request is sent, so the no-argument fetchNearbyEboies runs at most once; fetches
     * given explicit coordinates ignore it.
     */
    boolean fetchedNearby;
    SlidingUpPanelLayout slidingLayout;
    public HackyViewPager viewPager;
    View floatView;
    View arrow, commit, detail;
    /**
     * Visible map area in degrees, with latitude in top and bottom and longitude in left and
     * right; it is recomputed each time the map stops moving.
     */
    RectF mapRect;
    int margin;
    int marginTop;
    int minHeight;
    /**
     * Extra pixels the current card's content gains between the collapsed and fully expanded
     * panel; set per card in initMovingViews.
     */
    int deltaHeight;
    int maxHeight;
    int buttonHeight;
    View contentLayout;
    FrameLayout.LayoutParams contentLayoutParams;
    ProviderInfo servicePoint;
    /**
     * Marker now drawn as selected; updateSelectedMarker resets it before highlighting another.
     */
    Marker lastMarker;
    /**
     * Screen point the selected provider is scrolled to while the panel is expanded; computed in
     * setMarginTop.
     */
    int miniViewCenterX;
    int miniViewCenterY;
    int viewCenterY;
    View other;
    View dial;
    View name;
    View image;
    /**
     * Terminal id taken from the intent; a positive value switches fetching from the nearby list
     * to a request for that single terminal.
     */
    int terminal_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, and used as the zoom for location fixes in this class.
        MAP_LEVEL = 16;
        super.onCreate(savedInstanceState);
        terminal_id = XIntent.readSerializableExtra(this, Integer.class, 0);
        // Negative ids are clamped to 0, so terminal_id > 0 is the only test needed later.
        terminal_id = terminal_id > 0 ? terminal_id : 0;
        setContentView(R.layout.send_package_layout);
        // If the map can't be created the activity finishes here; returning early leaves
        // suggestionSearch and mSearch null, and onDestroy checks for that.
        try {
            initMap(R.id.imageViewMapview, this);
        } catch (Exception e) {
            showMapErrorThenFinish();
            return;
        }
        // Centres on the last cached fix at once, before a fresh one arrives in onReceiveLocation.
        showLocation(locationClient.getLastKnownLocation(), MAP_LEVEL);
        buttonCancel = findViewById(R.id.buttonCancel, true);
        buttonCancel.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView, true);
        listView.setOnItemClickListener(this);
        input = (EditText) findViewById(R.id.editTextInput);
        // Touching the input enters search mode: the suggestion list replaces the card pager and
        // the panel collapses. Returning false leaves the touch to the EditText itself.
        input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searching = true;
                Helper.show(listView, buttonCancel);
                Helper.gone(floatView);
                collapse();
                return false;
            }
        });
        fetching = findViewById(R.id.progressBarTop, true);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only trimmed keys of two or more characters are sent; for example "a " trims to
                // one character and sends nothing. The spinner shown here is hidden again in
                // onGetSuggestionResult.
                String key = input.getText().toString().trim();
                if (key.length() >= 2) {
                    onSuggestion(true);
                    suggestionSearch.requestSuggestion(option.keyword(key));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger scroll while the input has focus calls Helper.setInputMethod,
                // the same call used when leaving search mode.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && input.hasFocus())
                    Helper.setInputMethod(SendPackageActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        initSlideView();
        initBaiduTool();
        EventBus.getDefault().register(this);
        initIcons();
        map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                System.out.println("onMapStatusChangeFinish");
                // Keeps the cached visible bounds current after every pan or zoom.
                mapRect = getGeoMapRect();
            }
        });
        CommonBase.checkGpsSettings(context);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                // On a null or failed result, a short not-found toast is shown and any earlier
                // route stays on the map.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Common.toast(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first returned route is drawn, and the old overlay is removed
                    // first, so at most one route is on the map.
                    route = result.getRouteLines().get(0);
                    WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(map);
                    if (routeOverlay != null)
                        routeOverlay.removeFromMap();
                    routeOverlay = overlay;
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
    }

    /**
     * Shows the top spinner and the cancel button in opposite states: start=true shows the spinner
     * and hides cancel.
     */
    void onSuggestion(boolean start) {
        Helper.show(fetching, start);
        Helper.show(buttonCancel, !start);
    }

    void initIcons() {
        initIcon(ProviderInfo.getAllIcons());
    }

    /**
     * Looks up the cached descriptor for the provider's normal or selected drawable; if initIcons
     * never loaded that id, the map lookup gives null.
     */
    BitmapDescriptor getIcon(ProviderInfo providerInfo, boolean selected) {
        return icons.get(providerInfo.getIconId(selected));
    }

    /**
     * A descriptor is created only when the cached one is missing or recycled, so repeated calls
     * reuse live bitmaps.
     */
    void initIcon(int... rids) {
        BitmapDescriptor fromResource;
        for (int rid : rids) {
            fromResource = icons.get(rid);
            if (isBitmapDescriptorRecycled(fromResource)) {
                fromResource = BitmapDescriptorFactory.fromResource(rid);
                icons.put(rid, fromResource);
            }
        }
    }

    @Override
    protected void initMap(int mapviewID, BDLocationListener locationListener) throws Exception {
        super.initMap(mapviewID, locationListener);
        // The listeners are attached after super.initMap has set up the map; a plain map tap
        // closes any info window and unhighlights the last marker.
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                map.hideInfoWindow();
                if (lastMarker != null)
                    setMarkerIcon(lastMarker, false);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false reports the POI tap as not consumed.
                return false;
            }
        });
    }

    /**
     * Returns the restyled marker, or null when the marker is null or its title matches no
     * provider; a selected marker gets z-index 10 so it draws above the rest.
     */
    public Marker setMarkerIcon(Marker marker, boolean selected) {
        if (marker != null) {
            ProviderInfo item = getItem(marker);
            if (item != null) {
                marker.setIcon(getIcon(item, selected));
                marker.setZIndex(selected ? 10 : DEFAULT_LAYER_INDEX);
                return marker;
            }
        }
        return null;
    }

    ProviderInfo getItem(Marker marker) {
        return getItem(marker.getTitle());
    }

    /**
     * Linear search by marker title that returns the first match, or -1 when no provider matches,
     * so titles must be unique to point at one provider.
     */
    public int getItemIndex(Marker marker) {
        String title = marker.getTitle();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getMarkerTitle().equals(title)) {
                return i;
            }
        return -1;
    }

    /**
     * Same title match as getItemIndex, but returns the provider itself or null.
     */
    ProviderInfo getItem(String title) {
        for (ProviderInfo providerInfo : list)
            if (providerInfo.getMarkerTitle().equals(title))
                return providerInfo;
        return null;
    }

    void initBaiduTool() {
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * Fetches only if no fetch has been sent yet, using the coordinates Helper.getLatLon gives.
     */
    void fetchNearbyEboies() {
        if (!fetchedNearby) {
            Double[] latLon = Helper.getLatLon(context);
            fetchNearbyEboies(latLon);
        }
    }

    LatLng latLon;

    void fetchNearbyEboies(LatLng latLon) {
        // Unpacks the point into the [latitude, longitude] array form the main overload takes.
        Double[] lalo = {latLon.latitude, latLon.longitude};
        fetchNearbyEboies(lalo);
    }

    void fetchNearbyEboies(Double[] latLon) {
        // A 0,0 pair is taken as no location and nothing is sent; fetchedNearby stays false, so a
        // later fix can still fetch.
        if (latLon[0] == 0 && latLon[1] == 0)
            return;
        // Stored as the walking-route start and as the reference point handleProviders sets before
        // sorting.
        this.latLon = new LatLng(latLon[0], latLon[1]);
        // With a terminal id, the single-terminal reply is wrapped in a one-item list, so both
        // branches hand handleProviders the same shape.
        if (terminal_id > 0) {
            sendRequest(context, HttpCommand.providerInfo, new OnNewResponseListener(context, fetching) {
                @Override
                public void onSuccess(ResponsePacket packet) {
                    ProviderInfo p = Helper.parseResponse(packet, ProviderInfo.class);
                    List<ProviderInfo> list = new ArrayList<>();
                    list.add(p);
                    handleProviders(list);
                }
            }, "terminal_id", terminal_id);
        } else {
            sendRequest(HttpCommand.nearbyTerminalList, new OnNewResponseListener(context, fetching) {
                @Override
                public void onSuccess(ResponsePacket packet) {
                    // packet.data is serialised back to JSON and parsed again as a provider list.
                    List<ProviderInfo> list = gson.fromJson(gson.toJson(packet.data), new TypeToken<List<ProviderInfo>>() {
                    }.getType());
                    handleProviders(list);
                }
            }, "account", Common.getMobile(context), "latitude", latLon[0], "longitude", latLon[1]);
        }
        // Set as soon as the request is sent, not when it succeeds.
        fetchedNearby = true;
    }

    /**
     * ProviderInfo's static reference point is set before sorting, and the order comes from
     * ProviderInfo's own comparison.
     */
    void handleProviders(List<ProviderInfo> list) {
        if (!list.isEmpty()) {
            ProviderInfo.setLatLon(latLon);
            Collections.sort(list);
        }
        // Later replies come from a chosen place: an empty list shows a long not-found toast and
        // cancels any earlier one so they don't stack. The first reply only clears nearby, and is
        // drawn unless the user has already started a search.
        if (!nearby) {
            if (!list.isEmpty())
                showEboxOnMap(list);
            else {
                Helper.setInputMethod(SendPackageActivity.this);
                if (notFoundTip != null)
                    notFoundTip.cancel();
                notFoundTip = Common.toast(context, "当前位置附近暂无易泊终端\n请更换其它地址试试", Toast.LENGTH_LONG);
                notFoundTip.show();
            }
        } else {
            nearby = false;
            if (!list.isEmpty() && !searching) {
                showEboxOnMap(list);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter only holds suggestions whose point and key survived the filter in
        // onGetSuggestionResult, so info.pt is non-null here.
        SuggestionResult.SuggestionInfo info = adapter.getItem(position);
        fetchNearbyEboies(info.pt);
    }

    void showEboxOnMap(List<ProviderInfo> list) {
        // Leaves search mode first, so the list and cancel button are hidden before the pager is
        // shown.
        buttonCancel.performClick();
        this.list = list;
        // Clears every overlay, the old route included, and the title-to-marker map, so markers
        // from an earlier list never remain.
        map.clear();
        markers.clear();
        initIcons();
        for (ProviderInfo providerInfo : list) {
            setMarker(providerInfo.getMarkerTitle(), providerInfo.getLatLng(), getIcon(providerInfo, false));
        }
        // Bounds are taken here only if no map movement has set them yet.
        if (mapRect == null)
            mapRect = getGeoMapRect();
        pagerAdapter = new MyPagerAdapter(list);
        viewPager.setAdapter(pagerAdapter);
        // The helper's page callback is forwarded, so swiping cards moves the highlight, the map
        // centre and the route.
        BaseViewPagerBannerHelper bannerHelper = new BaseViewPagerBannerHelper(context, viewPager, null, R.style.ad_dot) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                SendPackageActivity.this.onPageSelected(position);
            }
        };
        bannerHelper.setupRadioIndicators(pagerAdapter.getCount(), ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.ad_dot_height));
        // Selects the first card directly, so its marker, centre and route are set without a
        // swipe.
        onPageSelected(0);
        Helper.show(floatView);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // After the first non-null fix the listener unregisters, so one fix drives the nearby
        // fetch; onResume registers it again.
        if (bdLocation != null) {
            showLocation(bdLocation, MAP_LEVEL);
            fetchNearbyEboies();
            locationHelper.unRegisterLocationListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationHelper.unRegisterLocationListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationHelper.registerLocationListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unset when the map failed to initialise in onCreate.
        if (suggestionSearch != null)
            suggestionSearch.destroy();
        if (mSearch != null)
            mSearch.destroy();
        locationHelper.unRegisterLocationListener(this);
        // Releases every cached marker bitmap.
        recycleBitmapDescriptor(icons.values().toArray(new BitmapDescriptor[icons.size()]));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Collapses the panel, moves the pager to the marker's card and highlights the marker;
        // returning true consumes the tap.
        if (marker != null) {
            int index = getItemIndex(marker);
            System.out.println("onMarkerClick " + index);
            if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            viewPager.setCurrentItem(index);
            updateSelectedMarker(marker);
            return true;
        }
        return false;
    }

    void updateSelectedMarker(Marker marker) {
        // Restyles when a different marker is chosen, or when the same marker is back on the
        // default layer, for example after a map tap reset it.
        if (!marker.equals(lastMarker) || marker.getZIndex() == DEFAULT_LAYER_INDEX) {
            setMarkerIcon(lastMarker, false);
            lastMarker = marker;
            setMarkerIcon(marker, true);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        onSuggestion(false);
        System.out.println("onGetSuggestionResult");
        List<SuggestionResult.SuggestionInfo> suggestions = suggestionResult.getAllSuggestions();
        if (suggestions != null && !suggestions.isEmpty()) {
            // Drops entries with no point or no key before they reach the adapter; a null or empty
            // result leaves the previous list in place.
            for (Iterator<SuggestionResult.SuggestionInfo> iterator = suggestions.iterator(); iterator.hasNext(); ) {
                SuggestionResult.SuggestionInfo suggestionInfo = iterator.next();
                if (suggestionInfo.pt == null || suggestionInfo.key == null)
                    iterator.remove();
            }
            updateWithSuggestionInfo(suggestions);
        }
    }

    void updateWithSuggestionInfo(List<SuggestionResult.SuggestionInfo> suggestions) {
        adapter = new SuggestionInfoAdapter(context, suggestions);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // While searching, Back does what the cancel button does and is consumed.
        if (searching && keyCode == KeyEvent.KEYCODE_BACK) {
            buttonCancel.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving search hides the list and the cancel button, and brings back the pager only
            // if it has cards.
            case R.id.buttonCancel:
                searching = false;
                Helper.gone(listView, buttonCancel);
                if (pagerAdapter != null && pagerAdapter.getCount() != 0) {
                    Helper.show(floatView);
                }
                Helper.setInputMethod(this);
                break;
        }
    }

    /**
     * Converts the top-left and bottom-right screen corners to coordinates; returns null while the
     * map has no projection.
     */
    private RectF getGeoMapRect() {
        RectF rectF;
        Projection projection = map.getProjection();
        if (projection == null) return null;
        rectF = new RectF();
        LatLng point;
        point = projection.fromScreenLocation(new Point(0, 0));
        rectF.top = (float) point.latitude;
        rectF.left = (float) point.longitude;
        point = projection.fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
        rectF.bottom = (float) point.latitude;
        rectF.right = (float) point.longitude;
        // Screen y grows downward while latitude grows northward, so the top-left corner usually
        // has the larger latitude; for example top 30.7 and bottom 30.6 are swapped to 30.6 and
        // 30.7, giving top <= bottom and left <= right.
        if (rectF.top > rectF.bottom) {
            float temp = rectF.top;
            rectF.top = rectF.bottom;
            rectF.bottom = temp;
        }
        if (rectF.left > rectF.right) {
            float temp = rectF.left;
            rectF.left = rectF.right;
            rectF.right = temp;
        }
        return rectF;
    }

    /**
     * First step of a two-step flow: fetch the terminal's details, then show a dialog whose commit
     * button sends homeFetch.
     */
    void homeFetchInfo(final ProviderInfo p) {
        sendRequest(HttpCommand.homeFetchInfo, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                HomeFetchInfo fetchInfo = Helper.parseResponse(packet, HomeFetchInfo.class);
                homeFetchPackage(fetchInfo);
                return false;
            }
        }, "terminal_id", p.getProviderId());
    }

    void homeFetchPackage(final HomeFetchInfo p) {
        final Dialog dialog = CommonBase.showDialog(context, R.layout.home_fetch_package_dialog_layout);
        XCommon.setText(dialog, R.id.textViewAddress, p.terminal_name);
        XCommon.setTextWithFormat(dialog, R.id.textViewTime, p.business_time);
        // A zero or negative charge is shown as the free-of-charge text, with the unit label
        // hidden.
        if (p.mail_charge > 0)
            XCommon.setTextWithFormat(dialog, R.id.textViewPrice, p.mail_charge);
        else {
            XCommon.setText(dialog, R.id.textViewPrice, "免费");
            Helper.gone(dialog.findViewById(R.id.textViewUnit));
        }
        final View close = dialog.findViewById(R.id.buttonClose);
        final View commit = dialog.findViewById(R.id.buttonCommit);
        // Both buttons share this listener: each closes the dialog, and only commit sends the
        // request.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.equals(commit))
                    sendRequest(HttpCommand.homeFetch, new OnResponseListener(context) {
                        @Override
                        public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                            Common.showOkAnimation(context, null);
                            return false;
                        }
                    }, "terminal_id", p.terminal_id);
            }
        };
        close.setOnClickListener(onClickListener);
        commit.setOnClickListener(onClickListener);
    }

    /**
     * Reply model for homeFetchInfo; the JSON "id" field fills terminal_id.
     */
    class HomeFetchInfo implements KeepFiled {
        public String terminal_contact;
        @SerializedName("id")
        public String terminal_id;
        public String terminal_name;
        public String business_time;
        public float mail_charge;
    }

    /**
     * miniViewCenterY is the middle of the free area above the float view; for example marginTop
     * 600 and moveUp 100 give (600 - 100) / 2 = 250, and the x centre is half the panel width.
     */
    void setMarginTop() {
        SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) floatView.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        miniViewCenterY = marginTop - moveUp;
        miniViewCenterY /= 2;
        miniViewCenterX = slidingLayout.getWidth() / 2;
    }

    /**
     * Grows the current card's content in step with the slide offset; for example minHeight 200,
     * deltaHeight 300 and percent 0.5 give 200 + 150 = 350.
     */
    private void onMoving(float percent) {
        if (contentLayoutParams != null) {
            contentLayoutParams.height = minHeight + (int) (deltaHeight * percent);
            contentLayout.setLayoutParams(contentLayoutParams);
        }
    }

    void showArrow(boolean expanded) {
        // Animates from the current rotation to 180 when expanded and to 0 when collapsed.
        if (arrow != null)
            ObjectAnimator.ofFloat(arrow, "Rotation", arrow.getRotation(), expanded ? 180 : 0).start();
    }

    void showInViewCenter(boolean small) {
        // Projects the selected card's provider to screen coordinates, so list and the pager
        // position must match.
        Point point = map.getProjection().toScreenLocation(list.get(viewPager.getCurrentItem()).getLatLng());
        MapStatusUpdate mapStatusUpdate;
        // Expanded: scrolls both axes so the provider lands on the mini centre. Collapsed: scrolls
        // only vertically, to half the panel height. For example point.y 400 and miniViewCenterY
        // 250 give scrollBy y = 150.
        if (small)
            mapStatusUpdate = MapStatusUpdateFactory.scrollBy(point.x - miniViewCenterX, (miniViewCenterY - point.y) * -1);
        else
            mapStatusUpdate = MapStatusUpdateFactory.scrollBy(0, (viewCenterY - point.y) * -1);
        map.animateMapStatus(mapStatusUpdate, 200);
    }

    void initSlideView() {
        minHeight = getResources().getDimensionPixelOffset(R.dimen.card_height);
        margin = getResources().getDimensionPixelOffset(R.dimen.provider_info_item_margin);
        maxHeight = getResources().getDimensionPixelOffset(R.dimen.provider_info_item_max);
        buttonHeight = getResources().getDimensionPixelOffset(R.dimen.provider_info_item_commit_button);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                onMoving(slideOffset);
                // Neighbour cards hide as soon as the panel starts to rise and reappear on
                // collapse; the show flag keeps each switch from repeating.
                if (show && slideOffset > 0) {
                    show = false;
                    showSide(false);
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                showInViewCenter(true);
                // The pager is locked while expanded, so the enlarged card can't be swiped away.
                viewPager.setLocked(true);
                showArrow(true);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                showInViewCenter(false);
                viewPager.setLocked(false);
                if (!show) {
                    show = true;
                    showSide(true);
                }
                showArrow(false);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(tag, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(tag, "onPanelHidden");
            }

            // Neighbour pages are found by the position tag set in instantiateItem; pages not yet
            // created are skipped.
            void showSide(boolean show) {
                View view = viewPager.findViewWithTag(viewPager.getCurrentItem() - 1);
                if (view != null) view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                view = viewPager.findViewWithTag(viewPager.getCurrentItem() + 1);
                if (view != null) view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        slidingLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, after the first layout, when the panel height is known.
                slidingLayout.removeOnLayoutChangeListener(this);
                floatView.setClickable(false);
                viewCenterY = slidingLayout.getHeight() / 2;
                setMarginTop();
            }
        });
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        ForbidViewPagerEdgeEffectUtil.forbid(viewPager);
        floatView = findViewById(R.id.floatLayout);
        initTransformerPager(viewPager);
    }

    void collapse() {
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    boolean show = true;

    void initTransformerPager(ViewPager pager) {
        int widthPixels = Helper.getWidthPixels(this);
        int padding = getResources().getDimensionPixelOffset(R.dimen.card_padding);
        int part = getResources().getDimensionPixelOffset(R.dimen.card_part);
        // The pager leaves padding plus the peeking part on both sides; for example width 1080,
        // padding 40 and part 60 give 1080 - 200 = 880.
        int viewPagerW = widthPixels - (padding + part) * 2;
        int viewPagerH = getResources().getDimensionPixelOffset(R.dimen.card_height);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.width = viewPagerW;
        pager.setLayoutParams(params);
        // Keeps two pages on each side alive, so showSide and initMovingViews can find the
        // neighbours by tag.
        pager.setOffscreenPageLimit(2);
        pager.setPageTransformer(false, new TerminalTransformerPager(viewPagerW, viewPagerH, padding));
    }

    /**
     * Card order matches list, so one position indexes both.
     */
    public void onPageSelected(int position) {
        initMovingViews(position);
        ProviderInfo providerInfo = list.get(position);
        Marker marker = markers.get(providerInfo.getMarkerTitle());
        updateSelectedMarker(marker);
        showLocation(providerInfo.getLatLng());
        fetchRoute(providerInfo);
    }

    @Override
    public boolean showLocation(LatLng point) {
        if (point == null)
            return false;
        // Recentres on the point and keeps the current zoom.
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(map.getMapStatus().zoom).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        map.setMapStatus(mMapStatusUpdate);
        return true;
    }

    void initMovingViews(int position) {
        // Pages are found by position tag; if this page isn't created yet, the previous card's
        // views stay in use.
        View view = viewPager.findViewWithTag(position);
        if (view == null) {
            Log.e(tag, "initMovingViews error");
            return;
        }
        arrow = view.findViewById(R.id.imageViewArrow);
        commit = view.findViewById(R.id.buttonCommit);
        detail = view.findViewById(R.id.detailLayout);
        contentLayout = view.findViewById(R.id.contentLayout);
        contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        ProviderInfo info = pagerAdapter.getList().get(position);
        // Cards without mail_oauth have no commit button, so they expand less by buttonHeight; for
        // example max 500, button 60 and min 200 give 300 with the button and 240 without.
        deltaHeight = maxHeight - (info.mail_oauth ? 0 : buttonHeight) - minHeight;
        if (floatView.getMeasuredHeight() > 0) {
            // Places the float view so the fully expanded card plus two margins fits at the bottom
            // of the panel.
            marginTop = slidingLayout.getMeasuredHeight() - (maxHeight - (info.mail_oauth ? 0 : buttonHeight) + margin * 2);
            setMarginTop();
        } else {
            Log.e(tag, "getMeasuredHeight error");
        }
    }

    void fetchRoute(ProviderInfo providerInfo) {
        servicePoint = providerInfo;
        PlanNode stNode, enNode;
        // The route starts at latLon, the last point providers were fetched for, which may be a
        // searched place rather than the device position.
        stNode = PlanNode.withLocation(latLon);
        enNode = PlanNode.withLocation(providerInfo.getLatLng());
        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
    }

    /**
     * Route overlay that uses the my-location icon at the start and servicePoint's normal icon at
     * the end; exceptions from zoomToSpan are swallowed, so the route stays drawn even if the zoom
     * fails.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.my_location);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            // servicePoint is set in fetchRoute before the search starts.
            return BitmapDescriptorFactory.fromResource(servicePoint.getIconId(false));
        }

        @Override
        public void zoomToSpan() {
            try {
                super.zoomToSpan();
            } catch (Exception e) {
            }
        }
    }

    class MyPagerAdapter extends BasePagerAdapter<ProviderInfo> implements View.OnClickListener {
        LayoutInflater inflater = LayoutInflater.from(context);
        /**
         * Indexed by terminal_type - 1, so types 1 to 3 map to these three colours in order.
         */
        final int[] color = {R.color.terminal_type_a, R.color.terminal_type_c, R.color.terminal_type_b};
        final String largeImageTail = FrescoConfig.cropImageTailPx(CommonBase.dp2px(context, 200), CommonBase.dp2px(context, 100));

        public MyPagerAdapter(List<ProviderInfo> list) {
            super(list);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page found by its position tag rather than the passed object.
            container.removeView(container.findViewWithTag(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads the activity's list, which showEboxOnMap sets to the same list this adapter
            // holds.
            ProviderInfo item = SendPackageActivity.this.list.get(position);
            View view = inflater.inflate(R.layout.provider_info_item_layout, container, false);
            view.setTag(position);
            view.setOnClickListener(this);
            view.findViewById(R.id.contentLayout).setBackgroundResource(color[item.terminal_type - 1]);
            view.findViewById(R.id.buttonCommit).setOnClickListener(this);
            XCommon.setText(view, R.id.textViewName, item.getProviderName());
            XCommon.setText(view, R.id.textViewDistance, item.getDistance());
            XCommon.setText(view, R.id.textViewAddress, item.getShortAddress());
            // mail_oauth shows both the fetch icon and the commit button; delivery_oauth shows the
            // send-to-home icon.
            view.findViewById(R.id.imageViewFetch).setVisibility(item.mail_oauth ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.buttonCommit).setVisibility(item.mail_oauth ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.imageViewSend2Home).setVisibility(item.delivery_oauth ? View.VISIBLE : View.GONE);
            container.addView(view);
            initBanner(position, view);
            return view;
        }


        /**
         * Each image URL is stored as a tag keyed by the view's id; pages load it on demand with
         * the 200x100 dp size suffix appended, and an empty URL loads an empty URI.
         */
        void initBanner(int position, View pageView) {
            ViewPagerBannerHelper bannerHelper = new ViewPagerBannerHelper(context, pageView.findViewById(R.id.adv_pager), pageView.findViewById(R.id.radioIndicator), R.style.ad_dot) {
                @Override
                public Object onInstantiateItem(List<View> views, ViewGroup viewGroup, int position) {
                    viewGroup.addView(views.get(position));
                    SimpleDraweeView view = (SimpleDraweeView) views.get(position);
                    String img = view.getTag(view.getId()).toString();
                    view.setImageURI(Uri.parse(img.isEmpty() ? "" : img + largeImageTail));
                    return view;
                }
            };
            List<View> views = new ArrayList<View>();
            List<String> images = SendPackageActivity.this.list.get(position).getImages();
            SimpleDraweeView v;
            for (String img : images) {
                v = new SimpleDraweeView(context);
                v.setTag(v.getId(), img);
                views.add(v);
            }
            bannerHelper.setupViews(views, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.ad_dot_height));
        }

        @Override
        public void onClick(View v) {
            int position = viewPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.buttonCommit:
                    homeFetchInfo(pagerAdapter.getList().get(position));
                    break;
            }
        }

    }

}
