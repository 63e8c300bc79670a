/*
 * Runs the screen where a user fills in a package to send. On create, if GPS settings pass, an
 * async waterfall gets a package record, either from an applied cabinet door in the intent or from
 * the server, and fills a missing sender from the current location. It then loads the nearby
 * terminals and sorts them around that location. The results pick a terminal and its first company
 * and post the sender address to the server, while sender and receiver addresses chosen elsewhere
 * arrive through EventBus subscribers. Once sender, receiver and company are all set, postage and
 * coupon are fetched in turn to show weight and price, and commit saves the order.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.CabinetInfo;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.ebox.data.sendpackage.Company;
import com.cymemex.ebox.data.sendpackage.CouponInfo;
import com.cymemex.ebox.data.sendpackage.InitPackage;
import com.cymemex.ebox.data.sendpackage.PostInfo;
import com.cymemex.ebox.util.Async;
import com.cymemex.ebox.util.FlowCallback;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.base.Callback;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.MapHelper;
import com.cymemex.eboxlibrary.util.ISingleChoiseAdapter;
import com.cymemex.eboxlibrary.util.LocationHelper;
import com.cymemex.eboxlibrary.util.StatisticsUtil;

import java.io.Serializable;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommitPackageInfoActivity extends IBaseActivity implements View.OnClickListener {
	View commit;
	TextView coupon;
	ScrollView scrollView;

	Company company;
	List<ProviderInfo> providerInfos;
	/**
	 * Id of the chosen terminal; it stays null until a terminal is chosen, and commit sends
	 * nothing while it is null.
	 */
	String terminal_id;
	TextView textViewTerminal;
	TextView textViewCompany;
	PostInfo postInfo;
	CouponInfo couponInfo;
	/**
	 * Weight shown in the price panel; it starts at 0 and is raised to postInfo.base_weight the
	 * first time updatePriceInfo(int) runs.
	 */
	int weight;

	/**
	 * Package record from initPackage; its package_id goes with every address, price and order
	 * request made by this screen.
	 */
	InitPackage cabinetInfo;
	AddressItemBase senderAddress;
	AddressItemBase receiverAddress;

	private class CompanyAdapter extends ISingleChoiseAdapter<Company> {
		CompanyAdapter(Context context, List<Company> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getView(position, convertView, parent, R.layout.choose_company_item_layout);
			Company item = getItem(position);
			findViewById(R.id.imageViewSelected, !item.isChecked());
			XCommon.setText(view, R.id.textViewName, item.name);
			return view;
		}
	}

	public static void start(Context context) {
		// Closes the caller's progress dialog first, then opens this screen without a CabinetInfo
		// extra.
		Helper.dismissProgressDialog(context);
		XIntent.startActivity(context, CommitPackageInfoActivity.class);
	}

	/**
	 * After a cabinet door was applied for (ApplyCabinetActivity, a shop's virtual door): the
	 * door's package and terminal are the ones this screen sends.
	 */
	public static void start(Context context, int cabinetType, CabinetInfo cabinetInfo) {
		Helper.dismissProgressDialog(context);
		// The CabinetInfo travels as an intent extra; initPackage and onFetchData both read it
		// back to choose their path.
		XIntent.startActivity(context, CommitPackageInfoActivity.class, cabinetInfo);
	}

	/** The insured amount, set by SetInsuredMoneyActivity. */
	static float money;

	/**
	 * Companies of the current terminal; it is rebuilt on each terminal choice and shared by the
	 * picker dialog and onChooseCompany, which reads the selection back from it.
	 */
	CompanyAdapter adapter;

	/**
	 * Closes the activity when the given dialog is dismissed, so a failed loading step leaves the
	 * screen; a null dialog is ignored.
	 */
	void finishWhenDismiss(Dialog dialog) {
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	/**
	 * First waterfall step: builds the InitPackage from the applied door when the intent carries
	 * one, otherwise from the initSendPackage response; in both cases withSender fills in the
	 * sender before callback runs.
	 */
	private void initPackage(final Context context, final FlowCallback<InitPackage> callback) {
		CabinetInfo applied = XIntent.readSerializableExtra(this, CabinetInfo.class);
		if (applied != null) {
			// The applied door's package is the one sent: no new one is set up.
			InitPackage initPackage = new InitPackage();
			MapHelper.loadData(applied, initPackage);
			withSender(context, initPackage, callback);
			return;
		}
		sendRequest(context, HttpCommand.initSendPackage, new OnResponseListener(context) {
			@Override
			public void onFailed() {
				super.onFailed();
				// The callback is not called here, so the waterfall stops and dismissing the error
				// dialog closes the screen.
				finishWhenDismiss(getFailedDialog());
			}

			@Override
			public boolean onResponse(ResponsePacket packet, Dialog dialog) {
				withSender(context, Helper.parseResponse(packet, InitPackage.class), callback);
				return true;
			}
		});
	}

	private void withSender(final Context context, final InitPackage cabinetInfo, final FlowCallback<InitPackage> callback) {
		// An empty name means no sender is stored: name and phone both become the account mobile,
		// and province, city, district and street come from a location fix before the package is
		// handed on.
		if (TextUtils.isEmpty(cabinetInfo.name)) {
			LocationHelper.pickLocation(context, new BDLocationListener() {
				@Override
				public void onReceiveLocation(final BDLocation bdLocation) {
					Helper.dismissProgressDialog(context);
					cabinetInfo.name = Common.getMobile(context);
					cabinetInfo.telphone = Common.getMobile(context);
					cabinetInfo.province = bdLocation.getProvince();
					cabinetInfo.city = bdLocation.getCity();
					cabinetInfo.district = bdLocation.getDistrict();
					cabinetInfo.addr = bdLocation.getStreet();
					callback.onCallback(cabinetInfo, null);
				}
			});
		} else {
			callback.onCallback(cabinetInfo, null);
		}
	}

	/**
	 * Second waterfall step: takes a location fix, asks for terminals near it for this account,
	 * and sorts them around that point with TerminalChooseActivity.sort before passing them on.
	 */
	private void fetchNearbyTerminalList(final Context context, final FlowCallback<List<ProviderInfo>> callback) {
		LocationHelper.pickLocation(context, new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation bdLocation) {
				BaseActivity.sendRequest(context, HttpCommand.nearbyTerminalList, new OnResponseListener(context) {
					@Override
					public void onFailed() {
						super.onFailed();
						finishWhenDismiss(getFailedDialog());
					}

					@Override
					public boolean onResponse(ResponsePacket packet, Dialog dialog) {
						// Serialises packet.data back to JSON so Gson can rebuild it as a typed
						// List<ProviderInfo> through the TypeToken.
						List<ProviderInfo> list = gson.fromJson(gson.toJson(packet.data), new TypeToken<List<ProviderInfo>>() {
						}.getType());
						TerminalChooseActivity.sort(list, new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
						callback.onCallback(list, null);
						return true;
					}
				}, "account", Common.getMobile(context),
						"latitude", bdLocation.getLatitude(),
						"longitude", bdLocation.getLongitude()
				);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_package_info_layout);
		commit = findViewById(R.id.buttonCommit);
		coupon = (TextView) findViewById(R.id.textViewCouponTip, true);
		// Registers the terminal and address subscribers; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		// Both address panels start empty until addresses arrive.
		this.setAddress(false, null);
		this.setAddress(true, null);
		findViewById(R.id.sendPackageUserInfo).setOnClickListener(this);
		findViewById(R.id.getPackageUserInfo).setOnClickListener(this);
		textViewCompany = (TextView) findViewById(R.id.textViewCompany);
		textViewTerminal = (TextView) findViewById(R.id.textViewTerminal);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// With GPS settings not passing, nothing is loaded and the panels stay empty.
		boolean gpsOk = CommonBase.checkGpsSettings(context);
		if (gpsOk) {
			initPage();
		}
	}

	void onFetchData(List<ProviderInfo> list, InitPackage initPackage) {
		// With no terminals, nothing is selected and terminal_id stays null, so commit shows the
		// terminal hint.
		// cabinetInfo must be assigned before autoSetSenderAddress, setSender and setReceiver read it.
		this.cabinetInfo = initPackage;
		CabinetInfo applied = XIntent.readSerializableExtra(this, CabinetInfo.class);
		if (applied != null) {
			// The applied door's terminal is the one the package goes to.
			providerInfos = list;
			// An applied door fixes the terminal, whatever the nearby list holds, and it gets no
			// recommended prefix.
			onChooseTerminal(applied.providerInfo, false);
			this.autoSetSenderAddress();
		} else if (list == null || list.isEmpty()) {
			Helper.showDialog(context, "附近暂无易泊寄件点或未开启定位功能");
		} else {
			providerInfos = list;
			// Picks the first terminal in sorted order that offers at least one company, marks it
			// checked and labels it recommended; for example, if entry 0 has no companies and
			// entry 1 has two, entry 1 is chosen. If none has companies, no terminal is set.
			for (int i = 0; i < list.size(); i++) {
				ProviderInfo info = list.get(i);
				if (!info.getCompanyList().isEmpty()) {
					info.setChecked(true);
					onChooseTerminal(info, true);
					break;
				}
			}
			this.autoSetSenderAddress();
		}
	}

	@Subscriber(tag = "TerminalChooseActivity")
	void onChooseTerminal(List<ProviderInfo> list) {
		this.providerInfos = list;
		for (ProviderInfo info : list) {
			if (info.isChecked()) {
				onChooseTerminal(info, false);
				break;
			}
		}
	}

	/**
	 * Stores the terminal id, shows its name, with the recommended prefix when auto is true, and
	 * rebuilds the company adapter; a terminal with companies gets company 0 picked automatically,
	 * and one without shows a placeholder text.
	 */
	void onChooseTerminal(ProviderInfo providerInfo, boolean auto) {
		terminal_id = providerInfo.getProviderId();
		String name = providerInfo.getProviderName();
		textViewTerminal.setText(auto ? "[推荐]" + name : name);
		adapter = new CompanyAdapter(context, providerInfo.getCompanyList());
		if (adapter.getCount() != 0) {
			onChooseCompany(0, true);
		} else {
			textViewCompany.setText("即将开通寄件服务");
		}
	}

	/**
	 * Posts the package's sender fields to useAddress without saving them to the address list, and
	 * shows them in the sender panel only when the request succeeds.
	 */
	void autoSetSenderAddress() {
		final AddressItemUse request = new AddressItemUse();
		request.name = cabinetInfo.name;
		request.telphone = cabinetInfo.telphone;
		request.province = cabinetInfo.province;
		request.city = cabinetInfo.city;
		request.district = cabinetInfo.district;
		request.addr = cabinetInfo.addr;
		request.setSavetolist(false);
		request.asSender(true);
		request.package_id = cabinetInfo.package_id;
		sendRequest(HttpCommand.useAddress, new OnResponseListener(context) {
			@Override
			public boolean onResponse(ResponsePacket packet, Dialog dialog) {
				setAddress(true, request);
				return false;
			}
		}, request.toMap());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Common.getSettings(context).save();
	}

	public void setSender(View view) {
		// Passes the current sender so the address manager can open on it.
		AddressManager.start(this, cabinetInfo.package_id, true, senderAddress);
	}

	public void setReceiver(View view) {
		CreateAddressActivity.start(context, cabinetInfo.package_id, false, false, receiverAddress);
	}

	@Subscriber(tag = "address_item_use")
	void setAddress(AddressItemUse addressItem) {
		// Handles an address chosen on another screen; isSender routes it to the matching panel.
		setAddress(addressItem.isSender(), addressItem);
	}

	/**
	 * Stores the address for one side and redraws that side's panel: the details block shows only
	 * for a non-null address, the type icon is enabled only on the sender side, and a null address
	 * just clears the panel without touching prices.
	 */
	void setAddress(boolean sender, AddressItemBase address) {
		if (sender) {
			this.senderAddress = address;
		} else {
			this.receiverAddress = address;
			if (address != null) {
				findViewByIdThenShow(R.id.shareReceiverLayout, false);
			}
		}

		View viewGroup = findViewById(sender ? R.id.sendPackageUserInfo : R.id.getPackageUserInfo);
		View user = viewGroup.findViewById(R.id.userInfoLayout);
		boolean userInfoLayoutVisible = address != null;
		Helper.show(user, userInfoLayoutVisible);
		if (userInfoLayoutVisible)
			Helper.show(viewGroup);
		viewGroup.findViewById(R.id.imageViewUserType).setEnabled(sender);
		XCommon.setTextWithFormat(viewGroup, R.id.textViewUserType, sender ? "寄" : "收");
		if (address != null) {
			TextView name = (TextView) viewGroup.findViewById(R.id.textViewName);
			TextView phone = (TextView) viewGroup.findViewById(R.id.textViewPhone);
			TextView addr = (TextView) viewGroup.findViewById(R.id.textViewAddress);
			TextView detail = (TextView) viewGroup.findViewById(R.id.textViewInfo);
			String addressName = address.name;
			// An address without a name shows its phone number in the name field.
			name.setText(TextUtils.isEmpty(addressName) ? address.telphone : addressName);
			phone.setText(address.telphone);
			XCommon.setTextWithFormat(addr, new String[] { address.province, address.city, address.district });
			detail.setText(address.addr);
			// Each non-null address re-requests prices; updatePriceInfo does nothing until sender,
			// receiver and company are all set.
			updatePriceInfo();
		}
	}

	public void commit(View v) {
		// Checks run in the order terminal, company, sender, and only the first gap is toasted;
		// the receiver is optional. For example, with a terminal but no company, the company tip
		// shows and nothing is sent.
		String msg = null;
		if (terminal_id == null) {
			msg = textViewTerminal.getHint().toString();
		} else if (company == null) {
			msg = getString(R.string.send_package_tip_company);
		} else if (senderAddress == null) {
			msg = getString(R.string.send_package_tip_sender);
		} else {
			// set_addr_type is 1 when a receiver is set and 2 when it is not; the second case
			// later goes on to ReceiverAddressByWebActivity.
			final int i = receiverAddress == null ? 2 : 1;
			sendRequest(HttpCommand.saveOrder, new OnResponseListener(context) {
				@Override
				public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
					Common.showOkAnimation(context, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// With a receiver, the flow moves to the steps screen and posts
							// refresh_tag; without one, a web page collects the receiver, seeded
							// with the sender's name, and this screen closes.
							if (receiverAddress != null) {
								SendPackageStepsActivity.start(context, cabinetInfo.package_id);
								EventBus.getDefault().post(true, "refresh_tag");
							} else {
								XIntent.startActivity(context, ReceiverAddressByWebActivity.class, new String[] { senderAddress.name, null }, cabinetInfo.package_id);
								finish();
							}
						}
					});
					StatisticsUtil.onEvent(context, "UserSendSuccessed", new StatisticsUtil.MapData("company", company.name));
					return false;
				}
			}, "package_id", cabinetInfo.package_id,
					"images", "",
					"mail_company_id", company.id,
					"terminal_id", terminal_id, "set_addr_type", i);
		}
		if (msg != null) {
			CommonBase.toast(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Refreshes prices in two chained requests: postInfo for the two cities and the company, then
	 * matchCoupon for the package at the current weight. Only after both replies does the price
	 * panel appear and updatePriceInfo(0) apply the base weight.
	 */
	void updatePriceInfo() {
		if (senderAddress != null && receiverAddress != null && company != null) {
			final Callback fetchCouponInfo = new Callback() {
				@Override
				public void onCallback(Object... objects) {
					sendRequest(HttpCommand.matchCoupon, new OnResponseListener(context) {
						@Override
						public boolean onResponse(ResponsePacket packet, Dialog dialog) {
							couponInfo = Helper.parseResponse(packet, CouponInfo.class);
							onPackageAddressOK();
							updatePriceInfo(0);
							return false;
						}
					}, "package_id", cabinetInfo.package_id, "weight", weight);
				}
			};
			sendRequest(HttpCommand.postInfo, new OnResponseListener(context) {
				@Override
				public boolean onResponse(ResponsePacket packet, Dialog dialog) {
					postInfo = Helper.parseResponse(packet, PostInfo.class);
					fetchCouponInfo.onCallback();
					return true;
				}
			},
					"from_city", senderAddress.city,
					"des_city", receiverAddress.city,
					"mail_company_id", company.id,
					"package_id", cabinetInfo.package_id);
		}
	}

	public void weightMinus(View view) {
		updatePriceInfo(-1);
	}

	public void weightPlus(View view) {
		updatePriceInfo(1);
	}

	/**
	 * Does nothing until postInfo and couponInfo are both known. Weight never drops below
	 * base_weight, and the payable amount never drops below min_money. Example: base_weight 1,
	 * weight 1, change -1 gives max(0,1)=1; with total 20, coupon 5 and min_money 1, the payable
	 * is max(1,15)=15 and the saving shown is 20-15=5.
	 */
	void updatePriceInfo(int change) {
		if (postInfo != null && couponInfo != null) {
			weight = Math.max(weight + change, postInfo.base_weight);
			XCommon.setText(this, R.id.textViewWeight, weight);
			float total = postInfo.getTotal(weight);
			// This local money hides the static insured amount of the same name.
			float money = Math.max(couponInfo.min_money, total - couponInfo.getCoupon());
			XCommon.setTextWithFormat(this, R.id.textViewMoney, money);
			XCommon.setTextWithFormat(this, R.id.textViewPrice, postInfo.first_price, postInfo.expand_price);
			// A coupon with a discount message shows that message as it is; otherwise the tip is
			// formatted from the saving and from whether a coupon applies.
			if (couponInfo.showDiscountMessage()) {
				coupon.setText(couponInfo.message);
				Helper.show(coupon);
			} else {
				XCommon.setTextWithFormat(coupon, total - money, couponInfo.hasCoupon());
			}
		}
	}

	public void help(View view) {
		WebPageActivity.start(context, getString(R.string.send_package_help_title), getString(R.string.send_package_help_url));
	}

	public void chooseCompany(View view) {
		// The picker opens only when the current terminal offers companies.
		if (adapter != null && adapter.getCount() != 0) {
			final Dialog dialog = CommonBase.showDialog(context, R.layout.choose_company_layout);
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				int widthPixels = Helper.getWidthPixels(this);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// 设定宽度
				lp.width = widthPixels - getResources().getDimensionPixelOffset(R.dimen.title_bar_icon_padding) * 2;
				dialogWindow.setAttributes(lp);
			}

			ListView listView = (ListView) dialog.findViewById(R.id.listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					onChooseCompany(position, false);
				}
			});
		}
	}

	void onChooseCompany(int index, boolean auto) {
		// For an automatic pick, when the label already holds text, the first company whose name
		// appears in it replaces index. The recommended prefix stays only if that match is company
		// 0 and the label is longer than the current company's name, as it is when the prefix is
		// already there.
		if (auto) {
			String name = textViewCompany.getText().toString();
			if (name.length() > 0) {
				List<Company> list = adapter.getList();
				for (int i = 0; i < list.size(); i++) {
					Company c = list.get(i);
					if (name.contains(c.name)) {
						index = i;
						auto = i == 0 && name.length() > company.name.length();
						break;
					}
				}
			}
		}
		adapter.selectItem(index);
		company = adapter.getSelectedItem();
		if (company != null) {
			textViewCompany.setText(auto ? "[推荐]" + company.name : company.name);
		}
		updatePriceInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sendPackageUserInfo:
				setSender(v);
				break;
			case R.id.getPackageUserInfo:
				setReceiver(v);
				break;
		}
	}

	public void chooseTerminal(View view) {
		// Passes the current terminal list; the subscriber tagged TerminalChooseActivity receives
		// the edited list.
		XIntent.startActivity(context, TerminalChooseActivity.class, (Serializable) providerInfos);
	}

	/**
	 * Reveals the price panel once both price replies have arrived.
	 */
	void onPackageAddressOK() {
		findViewByIdThenShow(R.id.textViewTip, false);
		findViewById(R.id.priceLayout).setVisibility(View.VISIBLE);
	}

	void initPage() {
		// Runs the loading steps in order; the last step reads each earlier result back from the
		// batch by type, closes the progress dialog and hands both to onFetchData, while the
		// terminal step does not use the package it receives.
		new Async.Builder()
				.waterfall(new Async.FlowStart<InitPackage>() {
					@Override
					public void run(Async batch, FlowCallback<InitPackage> callback) {
						initPackage(context, callback);
					}
				}).waterfall(new Async.Flowing<InitPackage, List<ProviderInfo>>() {
					@Override
					public void run(Async batch, InitPackage initPackage, FlowCallback<List<ProviderInfo>> callback) {
						fetchNearbyTerminalList(context, callback);
					}
				})
				.waterfall(new Async.FlowEnd() {
					@Override
					public void run(Async batch, Object result, Exception e) {
						Helper.dismissProgressDialog(context);
						InitPackage initPackage = batch.getResult(InitPackage.class);
						List<ProviderInfo> providerInfos = batch.getResult(List.class);
						onFetchData(providerInfos, initPackage);
					}
				})
				.build().start();
	}
}
