/*
 * Drop-down single-choice list of IFetchType items shown in a PopupWindow anchored below a view.
 * The constructor can record the longest item name, so that TypeAdapter pads shorter names with
 * full-width spaces to that length. show builds the popup, adapter and click handler on its first
 * call and reuses them afterwards. A click selects the item, dismisses the popup and passes the
 * item to the subclass's onItemClick. getSelectedItem reads typeAdapter, so show must have run
 * first.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.util.ISingleChoiseAdapter;

import java.util.Arrays;

public abstract class PopupWindowHelper<T extends IFetchType> {
	/**
	 * Target character count for padding names; zero means no padding.
	 */
	private int ems;
	private Context context;
	private T[] list;
	private PopupWindow pop;
	int padddingRight;
	
	public class TypeAdapter extends ISingleChoiseAdapter<T> {

		public TypeAdapter(Context context, T[] list) {
			super(context, Arrays.asList(list));
			// If no item arrives checked, the first one is checked, so the list must hold at least
			// one item.
			if (!hasCheckedItem()) {
				getItem(0).setChecked(true);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getView(position, convertView, parent, R.layout.package_type_item_layout);
			TextView view = (TextView) v.findViewById(R.id.textView);
			String txt = getItem(position).getName();
			// 用全角空格补齐到相同字数
			if (ems != 0) {
				// Terminates because ems is the longest name length; with ems 4, a two-character
				// name gets two full-width spaces appended.
				for (; txt.length() != ems; txt += "　")
					;
			}
			view.setText(txt);
			View h = findViewById(R.id.imageViewSelected);
			h.setVisibility(getItem(position).isChecked() ? View.VISIBLE : View.INVISIBLE);
			return v;
		}
	}

	public PopupWindowHelper(Context context, T[] list, boolean allignEms) {
		this.context = context;
		this.list = list;
		if (allignEms) {
			int len = 0;
			for (T t : list) {
				if (t.getName().length() > len)
					len = t.getName().length();
			}
			this.ems = len;
		}
	}

	public PopupWindowHelper(Context context, T[] list) {
		this(context, list, true);
	}

	public TypeAdapter typeAdapter;

	public void show(View parent) {

		if (pop == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View content = inflater.inflate(R.layout.package_types_layout, null);
			ListView listView = (ListView) content.findViewById(R.id.listView);
			listView.setAdapter(typeAdapter = new TypeAdapter(context, list));

			int width = context.getResources().getDimensionPixelOffset(R.dimen.pop_min_width);
			pop = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setOutsideTouchable(false);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					T type = typeAdapter.getItem(position);
					typeAdapter.selectItem(position);
					pop.dismiss();
					PopupWindowHelper.this.onItemClick(type);
				};
			});
			// padddingRight starts at zero and is lowered only on the first call, giving minus
			// (icon padding plus popup width). The popup's right edge then sits at the anchor's
			// right edge less the icon padding; for example, anchor 300, padding 10 and width 200
			// give x = 90.
			padddingRight -= context.getResources().getDimensionPixelOffset(R.dimen.title_bar_icon_padding);
			padddingRight -= context.getResources().getDimensionPixelOffset(R.dimen.pop_min_width);
		}
		pop.showAsDropDown(parent, parent.getWidth() + padddingRight, 0);
	}

	public T getSelectedItem() {
		return typeAdapter.getSelectedItem();
	}

	public abstract void onItemClick(T type);

}
