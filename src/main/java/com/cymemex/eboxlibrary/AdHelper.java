/*
 * Loads an ad list over HTTP and shows it as a paged image banner inside a dialog. The constructor
 * hides and disables the ad button. The request's success callback filters the list with
 * checkDatas and then passes it to initAdViews. That method reveals the button, stores the list
 * and opens the dialog straight away if any item is forced. show builds the dialog through init on
 * its first call and only reshows it after that; the button is hidden while the dialog is open and
 * shown again on dismiss.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.SilentResponseListener;
import com.cymemex.eboxlibrary.util.ViewPagerBannerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AdHelper extends ViewPagerBannerHelper implements View.OnClickListener {
    Activity activity;

    Dialog dialog;
    View buttonAd;
    List<IAdItem> adImageList;
    /**
     * Set when any kept item is forced and cleared only by the close icon; while it is true,
     * isShowing reports true even if the dialog is not visible.
     */
    private boolean forceShowAd;

    public <T extends IAdResponse> AdHelper(Activity activity, View buttonAd, IHttpCommand http_ad, final Class<T> adResponseCls) {
        this.context = this.activity = activity;
        this.buttonAd = buttonAd;
        // The button stays hidden and disabled until initAdViews receives a non-empty filtered
        // list.
        buttonAd.setEnabled(false);
        Helper.gone(buttonAd);
        buttonAd.setOnClickListener(this);
        BaseActivity.sendRequest(context, http_ad, new SilentResponseListener(context) {
            @Override
            public void onSuccess(ResponsePacket data) {
                // Round-trips the packet through JSON so the caller's response class, not
                // ResponsePacket, decides how the ad list is read.
                IAdResponse adResponse = gson.fromJson(gson.toJson(data), adResponseCls);
                List<IAdItem> list = adResponse.getAdList();
                updateAdImages(list);
            }
        });

    }

    public void onDestroy() {

    }

    void updateAdImages(List<IAdItem> list) {
        // Filtering first means initAdViews judges emptiness and forced items only on items that
        // passed isOk.
        checkDatas(list);
        initAdViews(list);
    }

    protected void init() {
        // Must run only after adImageList is set, because getViews below iterates it; both callers
        // of show reach here only after initAdViews has stored a list.
        dialog = CommonBase.showDialog(activity, R.layout.ad_layout);

        init(activity, dialog.findViewById(R.id.adv_pager), dialog.findViewById(R.id.radioIndicator), R.style.ad_dot);

        DisplayMetrics dm = Helper.getWindowPixels(activity);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The width is the screen width minus padding on both sides, and the height keeps a
        // 1122:1520 ratio. For example, a 1080 px screen with 32 px padding gives 1016 × 1520 /
        // 1122 = 1376 after integer division.
        layoutParams.width = dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.title_bar_icon_padding) * 2;
        layoutParams.height = layoutParams.width * 1520 / 1122;
        viewPager.setLayoutParams(layoutParams);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.title_bar_icon_padding));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window takes the pager's width and sits at the top centre.
        lp.width = layoutParams.width;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the close icon clears the forced flag; dismissing by touching outside
                // leaves it set.
                forceShowAd = false;
                onAdClose();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss, including outside touches, so the button comes back
                // however the dialog closes.
                Helper.show(buttonAd);
            }
        });
        // Suffix added to every image URL, carrying the pager's pixel size, e.g. "@1376h_1016w_1e"
        // for the sizes above.
        String attachPathMiddle = "@" + layoutParams.height + "h_" + layoutParams.width + "w_1e";

        setupViews(getViews(adImageList, attachPathMiddle), ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.ad_dot_height));
    }

    /**
     * Removes items in place, so the list must allow removal; a null list (no ads) is left alone.
     */
    void checkDatas(List<IAdItem> list) {
        if (list == null)
            return;
        // A ListIterator lets items be removed during the walk without a
        // ConcurrentModificationException.
        for (ListIterator<IAdItem> i = list.listIterator(); i.hasNext(); ) {
            IAdItem next = i.next();
            if (!next.isOk())
                i.remove();
        }
    }

    void initAdViews(List<IAdItem> list) {
        if (list == null)
            return;
        // A null button or an empty list leaves the button hidden and the list unstored, so an
        // all-invalid list shows nothing.
        if (!(buttonAd == null || list.isEmpty())) {
            Helper.show(buttonAd);
            buttonAd.setEnabled(true);
            for (IAdItem adImage : list) {
                // One forced item is enough, so the loop stops at the first.
                if (adImage.isForce()) {
                    forceShowAd = true;
                    break;
                }
            }
            this.adImageList = list;
            if (forceShowAd)
                show();
        }
    }

    public void show() {
        Helper.gone(buttonAd);
        // Later calls reuse the built dialog, so a list stored after the first show is not turned
        // into new pages.
        if (dialog == null)
            init();
        else
            dialog.show();
    }

    public boolean isShowing() {
        return forceShowAd || (dialog != null && dialog.isShowing());
    }

    List<View> getViews(List<IAdItem> img_list, String attachPath) {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> list = new ArrayList<>();

        for (IAdItem item : img_list) {
            SimpleDraweeView v = (SimpleDraweeView) inflater.inflate(R.layout.simple_drawee_view_with_round_corner, null);
            v.setImageURI(Uri.parse(item.getImageUrl() + attachPath));
            // The tag holds the item so onClick can tell a page click from a click on the ad
            // button.
            v.setTag(item);
            v.setOnClickListener(this);
            list.add(v);
        }
        return list;
    }

    public Resources getResources() {
        return activity.getResources();
    }


    public void onAdClose() {

    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof IAdItem) {
            IAdItem item = (IAdItem) v.getTag();
            // Links that do not start with "http" are ignored.
            if (item.getAdUrl().startsWith("http"))
                AdActivity.start(context, item);
        } else {
            show();
        }
    }

}
