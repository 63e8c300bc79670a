/*
 * An activity that lists saved sender or recipient addresses fetched from the server, in one of
 * two modes chosen by package_id. In manage mode (package_id 0) radio tabs switch between sender
 * and recipient lists, and edit buttons open CreateAddressActivity. Every other value means
 * selecting mode. There a row tap either posts the item straight back (peek mode, -2) or first
 * sends a useAddress request, then posts an AddressItemUse and closes. EventBus posts tagged
 * KEY_ADDRESS_ITEM_MANAGE and KEY_DELETE_ADDRESS_ITEM keep the shown list in step with edits,
 * additions and deletions; registration happens in onCreate and ends in onDestroy.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.data.AddressItemEdit;
import com.cymemex.ebox.data.AddressItemNew;
import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.cymemex.eboxlibrary.util.MapHelper;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddressManager extends IBaseActivity implements View.OnClickListener
{
	public static final String KEY_ADDRESS_ITEM_MANAGE = "address_item_manage";
	public static final String KEY_DELETE_ADDRESS_ITEM = "KEY_DELETE_ADDRESS_ITEM";
	public static final String KEY_ADDRESS_ITEM_PEEK_ONLY = "address_item_peek_only";
	public static final String KEY_ADDRESS_ITEM_USE = "address_item_use";
	/**
	 * Only this value means manage mode; isSelectingAddress treats any other package_id, whether a
	 * real package id or MODE_PEEK_ADDRESS_ONLY, as selecting.
	 */
	public static final int MODE_MANAGE_ADDRESS = 0;
	public static final int MODE_PEEK_ADDRESS_ONLY = -2;
	/**
	 * Serves as both the mode flag and the package id sent inside AddressItemUse.
	 */
	int package_id;
	/**
	 * True selects sender addresses (request type 1), false recipient addresses (type 2); in
	 * manage mode the tabs overwrite it.
	 */
	boolean sender;
	ListView listView;
	List<AddressItemEdit> list;
	MyAdapter adapter;
	private View noRecordTip;
	/**
	 * Set when an edit button is pressed, so updateAddress can copy the edited values into the
	 * same object the adapter shows.
	 */
	AddressItemEdit last_item;
	/**
	 * 正在被使用的地址项,null表示没有地址项被使用,
	 * 如果不为空,则该地址项对应的被选项应设置为被选中状态
	 */
	AddressItemBase addressItem;

	public static void peekOneAddress(Activity context, boolean sender,
			AddressItemBase addressItem)
	{
		start(context, MODE_PEEK_ADDRESS_ONLY, sender, addressItem);
	}

	public static void start(Activity context, int package_id, boolean sender,
			AddressItemBase addressItem)
	{
		context.startActivity(new XIntent(context, AddressManager.class,
				package_id, addressItem, sender));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manager_layout);
		// Without extras, the page opens on sender addresses in manage mode, with no current
		// address.
		sender = XIntent.readSerializableExtra(this, Boolean.class, true);
		package_id = XIntent.readSerializableExtra(this, Integer.class,
				MODE_MANAGE_ADDRESS);
		addressItem = XIntent.readSerializableExtra(this, AddressItemBase.class);
		if (isSelectingAddress())
			XCommon.setText(this, R.id.textViewTitle, "选择" + (sender ? "寄件人" : "收件人"));
		listView = (ListView) findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (isSelectingAddress())
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// 减去列表头部的分隔视图
					int pos = position - 1;
					AddressManager.this.onItemClick(adapter.getItem(pos));
				}
			});
		// Runs before setAdapter, because on older Android versions addHeaderView must be called
		// before an adapter is set.
		initTypeTable(listView);
		// Starts with a null list; fetchAddressList supplies the data once the server responds.
		adapter = new MyAdapter(context, null);
		listView.setAdapter(adapter);
		noRecordTip = findViewById(R.id.noRecordLayout, true);
		// Lets updateAddress and onDeleteAddress receive their tagged posts; onDestroy unregisters
		// to match.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	void initTypeTable(final ListView listView)
	{
		View headView = new View(context);
		headView.setBackgroundResource(R.color.light_gray);
		int height = getResources().getDimensionPixelOffset(
				R.dimen.list_item_divider_height_large);
		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		headView.setLayoutParams(params);
		listView.addHeaderView(headView, null, false);
		RadioGroup tab = (RadioGroup) findViewById(R.id.radioGroupType);
		// Selecting mode hides the tabs and loads once using the sender flag from the intent;
		// manage mode loads only when the tab listener sees a checked button.
		if (isSelectingAddress())
		{
			Helper.gone(tab);
			fetchAddressList();
		} else
			Helper.resetRadioGroup(tab, 0,
					new RadioGroup.OnCheckedChangeListener()
					{

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId)
						{
							// NO_ID arrives when the group is cleared, and there is nothing to
							// load then.
							if (checkedId != RadioGroup.NO_ID)
							{
								// The first radio child means sender; any other child means
								// recipient.
								sender = group.indexOfChild(group
										.findViewById(checkedId)) == 0;
								fetchAddressList();
							}
						}
					});
	}

	void initNoRecordTipMargin()
	{
		if (!isSelectingAddress())
		{
			// The null check sets the tag only once, so later reloads don't overwrite a value
			// stored under this key.
			if (noRecordTip.getTag(noRecordTip.getId()) == null)
				noRecordTip.setTag(noRecordTip.getId(), false);
		}
	}

	boolean isSelectingAddress()
	{
		return package_id != MODE_MANAGE_ADDRESS;
	}

	/**
	 * Does nothing in manage mode; the click listener is also attached only in selecting mode.
	 */
	void onItemClick(AddressItemEdit item)
	{
		if (isSelectingAddress())
		{
			if (package_id == MODE_PEEK_ADDRESS_ONLY)
			{
				// Peek mode hands the item back without any server request.
				EventBus.getDefault().post(item, KEY_ADDRESS_ITEM_PEEK_ONLY);
				finish(CreateAddressActivity.class);// 关闭新建地址页面
				finish();
			} else
			{
				final AddressItemUse addressItemUse = new AddressItemUse(item,
						package_id, sender, false);
				// The chosen address is sent to the server with the package id; only after a
				// response is it posted and both pages closed.
				sendRequest(HttpCommand.useAddress, new OnResponseListener(
						context)
				{

					@Override
					public boolean onResponse(ResponsePacket response,
							Dialog dialog)
					{
						EventBus.getDefault().post(addressItemUse,
								KEY_ADDRESS_ITEM_USE);
						AddressManager.this.finish(CreateAddressActivity.class);// 关闭新建地址页面
						AddressManager.this.finish();
						return false;
					}
				}, addressItemUse.toMap());
			}
		}
	}

	void fetchAddressList()
	{
		sendRequest(HttpCommand.addressList, new OnResponseListener(context)
		{
			@Override
			public boolean onResponse(ResponsePacket response, Dialog dialog)
			{
				// Re-serializes the generic response data and parses it again with a TypeToken, so
				// the list holds typed AddressItemEdit objects.
				String JSONData = gson.toJson(response.data);
				list = gson.fromJson(JSONData,
						new TypeToken<List<AddressItemEdit>>()
						{
						}.getType());
				adapter.notifyDataSetChanged(list);
				// Checks the first row whose name, telephone and full address all equal the
				// current address. E.g. a match at index 0 is checked at list position 1, since
				// checked positions count the header; getView reads the state back with the same
				// offset.
				if (isSelectingAddress() && addressItem != null
						&& addressItem.isNotEmpty())
				{
					for (int i = 0; i < list.size(); i++)
					{
						AddressItemEdit item = list.get(i);
						if (item.name.equals(addressItem.name)
								&& item.telphone.equals(addressItem.telphone)
								&& item.getAddress().equals(
										addressItem.getAddress()))
						{
							listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
							break;
						}
					}
				}
				initNoRecordTipMargin();
				// The no-record tip shows only when the fetched list is empty.
				Helper.show(noRecordTip, list.isEmpty());
				return false;
			}
		}, "type", sender ? 1 : 2);
	}

	@Subscriber(tag = KEY_ADDRESS_ITEM_MANAGE)
	void updateAddress(AddressItemBase item)
	{
		if (isSelectingAddress())
			return;
		if (item instanceof AddressItemEdit)
		{// 编辑已存在的地址
			MapHelper.loadData(item, last_item);
			adapter.notifyDataSetChanged();
		} else if (item instanceof AddressItemNew)
		{// 新增的地址:重新请求获取列表
			fetchAddressList();
		}
	}

	@Subscriber(tag = KEY_DELETE_ADDRESS_ITEM)
	void onDeleteAddress(AddressItemEdit item)
	{
		for (AddressItemEdit i : adapter.getList())
		{
			if (i.id.equals(item.id))
			{
				adapter.getList().remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	class MyAdapter extends IBaseAdapter<AddressItemEdit>
	{
		MyAdapter(Context context, List<AddressItemEdit> list)
		{
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = getView(position, convertView, parent,
					R.layout.address_list_item_layout);
			AddressItemEdit item = getItem(position);
			XCommon.setTextWithFormat(view, R.id.textViewName, item.name,
					item.telphone);
			XCommon.setText(view, R.id.textViewAddress, item.getAddress());
			// Tags the edit button with the adapter position, which onClick reads back.
			setOnClickListener(position, R.id.buttonEdit);
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
			checkBox.setVisibility(isSelectingAddress() ? View.VISIBLE
					: View.GONE);
			// The checkbox mirrors the ListView's own checked state, shifted by the header count.
			checkBox.setChecked(listView.isItemChecked(position + listView.getHeaderViewsCount()));
			return view;
		}

		void setOnClickListener(int tag, int... ids)
		{
			for (int id : ids)
			{
				View view = findViewById(id);
				view.setTag(tag);
				view.setOnClickListener(AddressManager.this);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// The tag is already an adapter position, so no header offset is subtracted here.
		int position = (Integer) view.getTag();
		AddressItemEdit item = adapter.getItem(position);
		switch (view.getId())
		{
		case R.id.buttonEdit:
			last_item = item;
			CreateAddressActivity.start(AddressManager.this, package_id,
					sender, true, item);
			break;
		}
	}

	public void createNewAddress(View view)
	{
		// A null item asks CreateAddressActivity for a new address rather than an edit.
		CreateAddressActivity.start(this, package_id, sender, true, null);
	}
}
