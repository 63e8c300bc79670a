/*
 * Status name and date pairs rendered as rows in a LinearLayout, plus helpers for a container
 * whose content is built lazily on its first toggle. prepare hides a view, stores an
 * InitItemListener under the view's id as tag key, and clears the plain tag. toogle runs that
 * listener once, marks the plain tag true, and flips visibility on every call. initItem removes
 * entries with an empty date from the caller's own list, then inflates one status_item_layout row
 * per remaining entry.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garrolia.xintent.XCommon;
import com.cymemex.eboxlibrary.R;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class PacakgeStatusDate {
	public static interface InitItemListener {
		public void init(View item);
	}

	public static void prepare(View item, InitItemListener initer) {
		item.setVisibility(View.GONE);
		item.setTag(item.getId(), initer);
		// A null plain tag is what tells toogle that the initializer has not run yet.
		item.setTag(null);
	}

	public static void initItem(Context context, List<PacakgeStatusDate> items, View view) {

		// Removing through the iterator avoids a ConcurrentModificationException; the list passed
		// in is modified in place.
		Iterator<PacakgeStatusDate> it = items.iterator();
		while (it.hasNext()) {
			PacakgeStatusDate item = it.next();
			if (!item.isOk())
				it.remove();
		}

		LinearLayout container = (LinearLayout) view;
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < items.size(); i++) {
			PacakgeStatusDate item = items.get(i);
			View statusItem = inflater.inflate(R.layout.status_item_layout, container, false);

			XCommon.setText(statusItem, R.id.textViewName, item.name);
			XCommon.setText(statusItem, R.id.textViewTime, item.date);
			container.addView(statusItem, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

	}

	public String date;
	public String name;

	public PacakgeStatusDate(String name, long timestamp, SimpleDateFormat dateFormat) {
		// A timestamp of zero or less gives a null date, so isOk rejects the entry and initItem
		// drops it.
		this(name, timestamp > 0 ? dateFormat.format(timestamp) : null);
	}

	public PacakgeStatusDate(String name, String date) {
		this.name = name;
		this.date = date;
	}

	private boolean isOk() {
		return !TextUtils.isEmpty(date);
	}

	public static void toogle(View container) {
		if (container.getTag() == null) {
			InitItemListener initer = (InitItemListener) container.getTag(container.getId());
			initer.init(container);
			container.setTag(true);
		}
		container.setVisibility(container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

}
