/*
 * Turns a list of Views into ViewPager pages and builds one radio indicator per page through the
 * base class. Each page is added by onInstantiateItem, which subclasses can override. The default
 * adds the list's view to the container and returns that same view as the page key.
 * isViewFromObject compares that key with the view by identity.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerBannerHelper extends BaseViewPagerBannerHelper implements ViewPager.OnPageChangeListener {

    public ViewPagerBannerHelper(Activity activity, int viewpagerID, int radioGroupIndicatorID, int radioButtonStyle) {
        super(activity, viewpagerID, radioGroupIndicatorID, radioButtonStyle);

    }

    public ViewPagerBannerHelper(Context context, View viewPager, View radioIndicatorRadioGroup, int radioButtonStyle) {
        super(context, viewPager, radioIndicatorRadioGroup, radioButtonStyle);
    }

    public ViewPagerBannerHelper() {
        super();
    }

    public void setupViews(List<?> views) {
        setupViews(views, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setupViews(List<?> views, int w, int h) {
        viewPager.setAdapter(getPagerAdapter(views));
        // The indicator count is read back from the adapter, so it always equals the list size.
        setupRadioIndicators(viewPager.getAdapter().getCount(), w, h);
    }

    public PagerAdapter getPagerAdapter(List<?> views) {
        return new AdvAdapter(views);
    }

    /**
     * The return value must be the added view itself, because AdvAdapter.isViewFromObject matches
     * pages with ==.
     */
    public Object onInstantiateItem(List<View> views, ViewGroup viewGroup, int position) {
        viewGroup.addView(views.get(position));
        return views.get(position);
    }

    protected class AdvAdapter extends PagerAdapter {
        protected List<View> views = null;

        public AdvAdapter(List<?> views) {
            // Elements are used as Views, and this holds the caller's list rather than a copy.
            this.views = (List<View>) views;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // The page is removed by looking up its position in the same list, so the list should
            // keep its order while the pager shows it.
            viewGroup.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            return ViewPagerBannerHelper.this.onInstantiateItem(views, viewGroup, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
