/*
 * Fetches banner ads from the server and shows them in a ViewPager that appears to loop endlessly,
 * with a radio-button indicator and automatic paging. The constructor sends the request, and the
 * response feeds initAdImages, which sets up the indicator, adapter and page listener. The adapter
 * repeats the item list many times, so a virtual position maps to an item by modulo. A
 * self-reposting Runnable advances a page every 3 seconds, and the dragging flag pauses it while
 * the user swipes. Tapping a banner opens the ad screen when its URL starts with "http".
 */
package com.cymemex.ebox.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.ebox.R;
import com.cymemex.ebox.data.AdItem;
import com.cymemex.ebox.data.AdResponse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.AdActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.IAdItem;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.SilentResponseListener;
import com.cymemex.eboxlibrary.util.BaseViewPagerBannerHelper;

import java.util.List;

public class MyAdHelper implements View.OnClickListener {
    Handler handler;
    Context context;
    ViewpagerAdapter adapter;
    ViewPager viewPager;
    RadioGroup indicator;

    public MyAdHelper(Context context, View viewPager, View indicator, Handler handler, String tail) {
        this.context = context;
        this.viewPager = (ViewPager) viewPager;
        this.indicator = (RadioGroup) indicator;
        this.handler = handler;
        // The tail is appended to every image URL when a page is created.
        this.tail = tail;
        BaseActivity.sendRequest(context, HttpCommand.adImages, new SilentResponseListener(context) {
            @Override
            public void onSuccess(ResponsePacket responsePacket) {
                // The response packet is serialized and parsed again to convert it into the typed
                // ad response.
                AdResponse adResponse = gson.fromJson(gson.toJson(responsePacket), AdResponse.class);
                initAdImages(adResponse.getAdList());
            }
        });
    }

    void startAutoChangeAd() {
        // Auto paging starts only with two or more items; with one item the count is 1, and with
        // none it is 0.
        if (viewPager.getAdapter().getCount() >= 2) {
            if (changeAd == null) {
                changeAd = new Runnable() {
                    @Override
                    public void run() {
                        // While the user drags, the tick skips the page change but still
                        // reschedules itself.
                        if (!state_dragging) {
                            int nextIndex = viewPager.getCurrentItem() + 1;
                            // Reaching the virtual end jumps back to the first index without
                            // animation instead of advancing past the last page.
                            if (adapter.getCount() == nextIndex)
                                viewPager.setCurrentItem(adapter.getFirstIndex());
                            else
                                viewPager.setCurrentItem(nextIndex, true);
                        }
                        startAutoChangeAd();
                    }
                };
            }
            // Each call posts one tick, and each tick calls this method again, so the loop runs
            // until cancelAutoChangeAd removes it.
            handler.postDelayed(changeAd, 3000);
        }
    }

    public void cancelAutoChangeAd() {
        if (changeAd != null)
            handler.removeCallbacks(changeAd);
    }

    void initAdImages(List<AdItem> adItems) {
        adapter = new ViewpagerAdapter(adItems);
        final int size = adItems.size();
        // Creates one radio dot per real item, then checks the first dot.
        BaseViewPagerBannerHelper.setupRadioIndicators(indicator, R.style.ad_dot, size);
        Helper.resetRadioGroup(indicator, 0, null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The virtual position modulo the real size picks the dot; with 3 items, position
                // 15001 checks dot 1.
                indicator.check(indicator.getChildAt(position % size).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        state_dragging = true;
                        cancelAutoChangeAd();
                        break;
                    // Idle and settling both land here, and the timer restarts only on the first
                    // state after a drag, which then clears the flag.
                    default:
                        if (state_dragging)
                            startAutoChangeAd();
                        state_dragging = false;
                }
            }
        });
        // Starting in the middle of the virtual range leaves room to swipe backwards.
        viewPager.setCurrentItem(adapter.getFirstIndex());
        startAutoChangeAd();
    }

    String tail;
    Runnable changeAd;
    boolean state_dragging;

    class ViewpagerAdapter extends PagerAdapter {
        final List<AdItem> list;

        ViewpagerAdapter(List<AdItem> list) {
            this.list = list;
        }

        // A large virtual page count lets the banner scroll endlessly in both directions
        @Override
        public int getCount() {
            // With 3 items the count is 30000; a single item is not repeated, so it cannot be
            // swiped.
            return list.size() > 1 ? list.size() * 10000 : list.size();
        }

        int getFirstIndex() {
            // Rounds half the count down to a multiple of the size so the first page shows item 0;
            // with 3 items, 15000 % 3 = 0, giving index 15000.
            return list.isEmpty() ? 0 : getCount() / 2 - (getCount() / 2) % list.size();
        }

        public AdItem getItem(int position) {
            // The modulo maps any virtual position back to a real item; this is never called for
            // an empty list, because the count is then 0.
            return list.get(position % list.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdItem item = getItem(position);
            SimpleDraweeView drawee = new SimpleDraweeView(context);
            drawee.setImageURI(Uri.parse(item.image + tail));
            // The item is stored as the tag so onClick can read it back.
            drawee.setTag(item);
            drawee.setOnClickListener(MyAdHelper.this);
            container.addView(drawee);
            return drawee;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof IAdItem) {
            IAdItem adItem = (IAdItem) v.getTag();
            // Ads whose URL does not start with "http" do nothing on tap.
            if (adItem.getAdUrl().startsWith("http")) {
                AdActivity.start(context, adItem);
            }
        }
    }
}
