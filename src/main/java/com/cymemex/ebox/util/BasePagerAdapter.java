package com.cymemex.ebox.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * A PagerAdapter with one page per item of a list; subclasses make and remove the pages.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    private final List<T> list;

    public BasePagerAdapter(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * instantiateItem returns the page view itself as its key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
