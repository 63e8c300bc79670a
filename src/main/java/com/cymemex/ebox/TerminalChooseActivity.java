/*
 * Lets the user pick a terminal from a list that starts as the provider list passed in the
 * launching intent and can be replaced by terminals near a searched place. Typing two or more
 * characters runs a map suggestion search, and its results replace the list. Tapping a suggestion
 * sends its coordinates to the server, whose answer is sorted by distance and shown as terminals
 * again. Tapping a terminal that has companies marks it selected, posts the adapter's whole list
 * on the EventBus under TAG_TERMINAL_CHOOSE and closes the screen. The list view swaps between two
 * adapters, so item clicks check the item's type.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.adapter.SuggestionInfoAdapter;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.ebox.data.sendpackage.Company;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.ISingleChoiseAdapter;
import com.cymemex.eboxlibrary.util.SimpleTextWatcher;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;

public class TerminalChooseActivity extends IBaseActivity implements AdapterView.OnItemClickListener, OnGetSuggestionResultListener {

	/**
	 * Event tag under which the chosen list is posted; receivers must subscribe with this same
	 * string.
	 */
	public static final String TAG_TERMINAL_CHOOSE = "TerminalChooseActivity";
	EditText input;
	ListView listView;
	SuggestionSearch suggestionSearch;
	TerminalAdapter terminalAdapter;
	/**
	 * Point of the last nearby-terminal request; it stays null until a suggestion is tapped, and
	 * while it is null provider lists are shown unsorted.
	 */
	LatLng latLon;
	/**
	 * One option object is reused for every search; only its keyword changes and the city stays
	 * fixed.
	 */
	SuggestionSearchOption option = new SuggestionSearchOption().city("成都");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_choose_layout);

		input = (EditText) findViewById(R.id.editTextInput);
		input.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String key = input.getText().toString().trim();
				// Fewer than two trimmed characters send no request and leave the current list as
				// it is.
				if (key.length() >= 2)
					suggestionSearch.requestSuggestion(option.keyword(key));
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		// This empty, non-selectable header shifts list positions by one; getAdapter then returns
		// a wrapper that accounts for it, while the inner terminal adapter needs the header count
		// subtracted.
		listView.addHeaderView(new View(context), null, false);
		listView.setOnItemClickListener(TerminalChooseActivity.this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Helper.setInputMethod is called only when the user starts dragging while the
				// input has focus; flings and idle states do nothing.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (input.hasFocus()) {
						Helper.setInputMethod(TerminalChooseActivity.this);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});



		suggestionSearch = SuggestionSearch.newInstance();
		// Suggestion results come back through onGetSuggestionResult on this activity.
		suggestionSearch.setOnGetSuggestionResultListener(this);

		// The first list comes from the launching intent's serializable extra; because latLon is
		// still null, it is shown without sorting.
		List<ProviderInfo> list = (List<ProviderInfo>) XIntent.readSerializableExtra(this);

		updateWithProviderInfoList(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem on the wrapped adapter takes the raw list position, header included, so no
		// offset is applied here.
		ListAdapter adapter = listView.getAdapter();
		Object o = adapter.getItem(position);
		// A suggestion row starts a nearby search at its point; any other item is treated as a
		// ProviderInfo.
		if (o instanceof SuggestionResult.SuggestionInfo) {
			SuggestionResult.SuggestionInfo si = (SuggestionResult.SuggestionInfo) o;
			fetchNearbyEboies(si.pt);
		} else {
			ProviderInfo info = (ProviderInfo) o;
			// A terminal with an empty company list ignores the tap, and the screen stays open.
			if(!info.getCompanyList().isEmpty()){
				// The inner adapter uses header-free indexes; for example, list position 3 with
				// one header selects item 2.
				terminalAdapter.selectItem(position-listView.getHeaderViewsCount());

				EventBus.getDefault().post(terminalAdapter.getList(), TAG_TERMINAL_CHOOSE);
				finish();
			}
		}
	}

	void fetchNearbyEboies(LatLng latLng) {
		Double[] lalo = new Double[]{latLng.latitude, latLng.longitude};
		fetchNearbyEboies(lalo);
	}

	void fetchNearbyEboies(Double[] latLon) {
		// A point of exactly 0.0, 0.0 is treated as no location and sends nothing; one nonzero
		// coordinate is enough to send the request.
		if (latLon[0] != 0.0 || latLon[1] != 0.0) {
			// This is stored before the request so that the answer is sorted against this point in
			// updateWithProviderInfoList.
			this.latLon = new LatLng(latLon[0], latLon[1]);
			sendRequest(HttpCommand.nearbyTerminalList, new OnResponseListener(context) {
				@Override
				public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
					// response.data is turned back into JSON and parsed again to get typed
					// ProviderInfo objects.
					String json = gson.toJson(response.data);
					List<ProviderInfo> list = gson.fromJson(json, new TypeToken<List<ProviderInfo>>() {
					}.getType());
					handleProviders(list);
					return false;
				}
			},
					"account", Common.getMobile(context),
					"latitude", latLon[0],
					"longitude", latLon[1]);
		}
	}

	/**
	 * Kept so that a new tip can cancel the previous one instead of queuing behind it.
	 */
	Toast notFoundTip;

	void handleProviders(List<ProviderInfo> list) {
		// A non-empty answer replaces the list; an empty one keeps the current list and only shows
		// the not-found tip.
		if (!list.isEmpty()) {
			updateWithProviderInfoList(list);
		} else {
			Helper.setInputMethod(this);
			if (notFoundTip != null) {
				notFoundTip.cancel();
			}
			notFoundTip = Common.toast(context, "当前位置附近暂无易泊终端\n请更换其它地址试试", Toast.LENGTH_LONG);
			notFoundTip.show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
		List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();
		// A null or empty result leaves the current list on screen.
		if (list != null && !list.isEmpty()) {
			Iterator<SuggestionResult.SuggestionInfo> si = list.iterator();
			while (si.hasNext()) {
				SuggestionResult.SuggestionInfo next = si.next();
				// Entries without a point or key are dropped because a tap reads pt to start the
				// nearby search; if every entry is dropped, an empty list is shown.
				if (next.pt == null || next.key == null) {
					si.remove();
				}
			}
			updateWithSuggestionInfoList(list);

		}
	}

	void updateWithSuggestionInfoList(List<SuggestionResult.SuggestionInfo> list) {
		// Suggestions use a 1-pixel coloured divider and terminals a transparent tall one, so each
		// switch sets both divider and height.
		listView.setDivider(ContextCompat.getDrawable(context, R.color.item_divider));
		listView.setDividerHeight(1);
		listView.setAdapter(new SuggestionInfoAdapter(context, list));
	}


	void updateWithProviderInfoList(List<ProviderInfo> list) {
		if (latLon != null) {
			sort(list, latLon);
		}
		listView.setDivider(ContextCompat.getDrawable(context, R.color.transparent));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_item_divider_height_large));
		// A new adapter is built each time; onItemClick relies on terminalAdapter being the one
		// currently shown for terminals.
		terminalAdapter = new TerminalAdapter(context, list);
		listView.setAdapter(terminalAdapter);
	}

	/**
	 * Single-choice adapter for terminal rows; each row shows distance, name, address, supported
	 * companies and a checkbox.
	 */
	private class TerminalAdapter extends ISingleChoiseAdapter<ProviderInfo> {
		String tip = getString(R.string.support_company_tip);
		String hint = getString(R.string.support_company_hint);
		ContextThemeWrapper companyIconContext;

		TerminalAdapter(Context context, List<ProviderInfo> list) {
			super(context, list);
			companyIconContext = new ContextThemeWrapper(context, R.style.simple_company_icon);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getView(position, convertView, parent, R.layout.terminal_choose_item_layout);
			// Row clicks go through onTerminalClickListener, which maps them back to onItemClick.
			view.setOnClickListener(onTerminalClickListener);

			ProviderInfo i = getItem(position);
			int distance = i.getSimpleDistance();
			// Distances of 1000 or more show in kilometres with one decimal in the default locale,
			// so 1534 gives 1.5 km; smaller values show whole metres, so 850 gives 850 m.
			XCommon.setText(view, R.id.textViewDistance, (distance >= 1000) ? String.format("%.1f", (float) distance / 1000) : distance);
			XCommon.setText(view, R.id.textViewUnit, (distance >= 1000) ? "km" : "m");
			XCommon.setText(view, R.id.textViewName, i.getProviderName());
			XCommon.setText(view, R.id.textViewAddress, i.getDetailAddress());
			updateCompanies(i.getCompanyList());
			setCheckBox(R.id.checkBox, i.isChecked());
			return view;
		}

		private void updateCompanies(@NonNull List<Company> companyList) {
			// An empty company list shows the hint text; otherwise the tip text precedes the
			// icons.
			XCommon.setText(convertView, R.id.textViewHeader, companyList.isEmpty() ? hint : tip);
			ViewGroup group = (ViewGroup) findViewById(R.id.companyLayout);
			if (companyList.isEmpty()) {
				// Child 0 is left visible, and only the icons after it are hidden.
				for (int i = 1; i < group.getChildCount(); i++) {
					group.getChildAt(i).setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < companyList.size() ; i++) {
					// Icons sit after the first child, so company i maps to child i+1; a missing
					// child is created with the icon style and margin.
					TextView textView = (TextView) group.getChildAt(i+1);
					if (textView == null) {
						textView = new TextView(companyIconContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						params.leftMargin = getResources().getDimensionPixelSize(R.dimen.simple_company_icon);
						group.addView(textView,params);
					}
					// a recycled item may have hidden this icon
					textView.setVisibility(View.VISIBLE);
					textView.setText(companyList.get(i).name);
				}
				// Trailing icons beyond the list are removed; with 2 companies and 5 children,
				// this removes children 4 and 3 and leaves 0 to 2.
				for (int i = group.getChildCount() - 1; i > companyList.size() ; i--) {
					group.removeViewAt(i);
				}
			}
		}
	}

	View.OnClickListener onTerminalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is read as the adapter index, and adding the header count turns it into the
			// list position that onItemClick expects.
			Integer position = (Integer) v.getTag();
			position += listView.getHeaderViewsCount();
			onItemClick(listView, v, position, 0);
		}
	};

	/**
	 * Sets the reference point on ProviderInfo, then sorts the list in place in ascending order of
	 * getSimpleDistance; equal distances keep their order because Collections.sort is stable.
	 */
	public static void sort(List<ProviderInfo> list, final LatLng latLon) {
		ProviderInfo.setLatLon(latLon);
		Collections.sort(list, new Comparator<ProviderInfo>() {
			@Override
			public int compare(ProviderInfo lhs, ProviderInfo rhs) {
				int left = lhs.getSimpleDistance();
				int right = rhs.getSimpleDistance();
				return left < right ? -1 : (left == right ? 0 : 1);
			}
		});
	}
}
