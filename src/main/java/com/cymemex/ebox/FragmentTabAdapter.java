/*
 * Switches fragments in one container in step with a RadioGroup, pairing the radio child at index
 * i with fragments.get(i). The constructor registers the adapter as the group's listener, so every
 * check change runs onCheckedChanged, whether it comes from a tap, showFrist or showTab.
 * onCheckedChanged shows and resumes the chosen fragment, hides the others and pauses the one that
 * was current. currentTab carries the selected index between calls, and the optional extra
 * listener is told of each switch after the fragments are updated.
 */
package com.cymemex.ebox;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter<IFragment extends Fragment> implements RadioGroup.OnCheckedChangeListener {

    String tag = "tab";
    public List<IFragment> fragments; // 一个tab页面对应一个Fragment
    private RadioGroup rgs; // 用于切换tab
    FragmentManager fragmentManager;
    private int fragmentContentId; // Activity中所要被替换的区域的id
    private int currentTab; // 当前Tab页面索引

    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于让调用者在切换tab时候增加新的功能

    public FragmentTabAdapter(FragmentManager fragmentManager, int fragmentContentId, RadioGroup rgs) {
        this(fragmentManager, null, fragmentContentId, rgs);
    }

    public FragmentTabAdapter(FragmentManager fragmentManager, List<IFragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.rgs = rgs;
        this.fragmentManager = fragmentManager;
        this.fragmentContentId = fragmentContentId;
        // Registered before showFrist, so the first check already goes through onCheckedChanged.
        rgs.setOnCheckedChangeListener(this);
        // 默认显示第一页
        if (fragments != null) {
            this.fragments = fragments;
            showFrist();
        } else {
            // With no list, no tab is shown yet, and fragments must be filled with one entry per
            // radio child before any button is checked.
            this.fragments = new ArrayList<IFragment>();
        }
    }

    public void showFrist() {
        rgs.check(rgs.getChildAt(0).getId());
    }

    @Override
    public synchronized void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Stays -1 if no child has checkedId, for example when the group is cleared, and that
        // value then becomes currentTab.
        int newTab = -1;
        for (int i = 0; i < rgs.getChildCount(); i++) {

            IFragment fragment = fragments.get(i);
            // A subclass may return its own transaction for this index; the default null falls
            // back to a plain one below, and each child commits its own transaction.
            FragmentTransaction ft = obtainFragmentTransaction(i);

            if (ft == null) {
                ft = fragmentManager.beginTransaction();
            }
            if (rgs.getChildAt(i).getId() == checkedId) {
                newTab = i;
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    ft.add(fragmentContentId, fragment);
                }
                ft.show(fragment);
            } else {
                if (i == currentTab) {
                    fragment.onPause();
                }
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentTab = newTab;
        if (onRgsExtraCheckedChangedListener != null) {
            onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, newTab);
        }
    }

    public IFragment showTab(int position) {
        // performClick checks the button, which runs onCheckedChanged before currentTab is set
        // here.
        rgs.getChildAt(position).performClick();
        currentTab = position;
        return fragments.get(position);
    }

    protected FragmentTransaction obtainFragmentTransaction(int index) {
        return null;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public IFragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public void setOnRgsExtraCheckedChangedListener(
            OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }

}
