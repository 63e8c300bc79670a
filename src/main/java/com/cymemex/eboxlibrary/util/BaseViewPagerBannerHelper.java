/*
 * Keeps a RadioGroup of dot indicators in step with a ViewPager. setupRadioIndicators sizes the
 * group to the page count, registers this helper as a page-change listener and checks the first
 * dot. Each later page selection checks the matching dot. The group is hidden when there is at
 * most one page. init must run, through a constructor or a subclass, before setupRadioIndicators,
 * since it stores the pager and group.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class BaseViewPagerBannerHelper implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected RadioGroup radioIndicator;
    /**
     * Style resource wrapped as the theme of each RadioButton created for the indicator.
     */
    protected int radioButtonStyle = 0;
    protected Context context;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public RadioGroup getRadioIndicator() {
        return radioIndicator;
    }

    public BaseViewPagerBannerHelper(Activity activity, int viewpagerID, int radioGroupIndicatorID, int radioButtonStyle) {
        // Both ids are looked up in the activity's views; a view of another type makes init's
        // casts throw ClassCastException.
        this(activity, activity.findViewById(viewpagerID), activity.findViewById(radioGroupIndicatorID), radioButtonStyle);
    }

    public BaseViewPagerBannerHelper(Context context, View viewPager, View radioIndicatorRadioGroup, int radioButtonStyle) {
        init(context, viewPager, radioIndicatorRadioGroup, radioButtonStyle);
    }

    /**
     * Leaves every field unset; a subclass using it must call init before setupRadioIndicators.
     */
    public BaseViewPagerBannerHelper() {
    }

    protected void init(Context context, View viewPager, View radioIndicatorRadioGroup, int radioButtonStyle) {
        this.context = context;
        this.radioButtonStyle = radioButtonStyle;
        this.viewPager = (ViewPager) viewPager;
        radioIndicator = (RadioGroup) radioIndicatorRadioGroup;
        if (radioIndicatorRadioGroup != null)
            radioIndicator.clearCheck();
    }


    public void setupRadioIndicators(int count, int w, int h) {
        // The listener is added on each call, so calling this again registers the helper once
        // more.
        viewPager.addOnPageChangeListener(this);
        if (radioIndicator != null) {
            setupRadioIndicators(radioIndicator, radioButtonStyle, count, w, h);
            // The pager sends no selection callback until the page changes, so dot 0 is checked
            // here.
            if (count != 0)
                onPageSelected(0);
        }
    }

    /**
     * 用RadioButton当作指示器<br>
     */
    public static void setupRadioIndicators(RadioGroup radioIndicator, int radioButtonStyle, int count) {
        setupRadioIndicators(radioIndicator, radioButtonStyle, count, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 用RadioButton当作指示器<br>
     *
     * @param w,h 指定宽高
     */
    public static void setupRadioIndicators(RadioGroup radioIndicator, int radioButtonStyle, int count, int w, int h) {
        Context context = radioIndicator.getContext();

        // Buttons are added or removed only when count exceeds 1. Missing buttons are appended at
        // size w×h, and extra ones are removed from the end. With 0 or 1 pages the children stay
        // as they are and the group is hidden instead.
        if (count > 1 && radioIndicator.getChildCount() != count) {

            if (radioIndicator.getChildCount() < count) {
                for (int i = radioIndicator.getChildCount(); i < count; i++) {
                    RadioButton view = new RadioButton(new ContextThemeWrapper(context, radioButtonStyle), null, 0);
                    radioIndicator.addView(view, w, h);
                }
            } else {
                // With 5 dots and count 3, index 3 is removed twice, dropping the original fourth
                // and fifth dots.
                while (radioIndicator.getChildCount() > count) {
                    radioIndicator.removeViewAt(count);
                }
            }
        }
        // Together with clearCheck, this leaves no dot checked until onPageSelected picks one.
        for (int i = 0; i < radioIndicator.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioIndicator.getChildAt(i);
            if (radioButton.isChecked()) {
                radioButton.setChecked(false);
                break;
            }
        }
        radioIndicator.clearCheck();
        radioIndicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // check relies on the child's id; RadioGroup gives an id to each RadioButton added without
        // one. A position past the last child gives null and is ignored.
        if (radioIndicator != null) {
            View child = radioIndicator.getChildAt(position);
            // 只有一页时不会添加指示器
            if (child != null)
                radioIndicator.check(child.getId());
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
