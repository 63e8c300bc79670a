/*
 * Hosts the four main tabs in a FragmentTabHost and handles exit by a double back press. It
 * registers sticky on the event bus to receive version-check responses and unregisters in
 * onDestroy. onNewIntent switches to the fetch tab when the intent names
 * IncomePackageListFragment, and statistics calls bracket pause and resume.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.VersionResponse;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;
import com.cymemex.eboxlibrary.util.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends AppCompatActivity {
    String TAG = "TAG";
    Context context;
    Handler handler = new Handler();
    /**
     * True for one second after the first back press; during that window a second press exits.
     */
    boolean finish;
    FragmentTabHost tabHost;

    /**
     * setCurrentTab passes the ordinal as the tab index, so fetch is index 2 and the constant
     * order must match the tab order the host builds.
     */
    enum Tab {home, send, fetch, me}

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**eventBus*/
        EventBus.getDefault().registerSticky(this);
        context = this;
        initFragmentTabHost();
    }

    @Subscriber
    void onGetCheckVersionResponse(VersionResponse versionResponse) {
        /** 检查更新 */
        CheckVersionUtil.shouldShowUpdateDialog(this, versionResponse);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The && binds first, so only back presses reach doubleClick2exit. A true result consumes
        // the event; otherwise, for the second back press or any other key, super handles it.
        return keyCode == KeyEvent.KEYCODE_BACK && doubleClick2exit() || super.onKeyDown(keyCode, event);
    }

    boolean doubleClick2exit() {
        boolean result = false;
        // The first press sets the flag, shows a toast, schedules a reset after 1000 ms and
        // returns true. A second press within that time finishes every activity and returns false.
        if (finish) {
            BaseActivity.finishAllActivity(context, true);
        } else {
            finish = true;
            Common.toast(context, "再按一次退出", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish = false;
                }
            }, 1000);
            result = true;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is a class name as a String; only IncomePackageListFragment's name changes the
        // tab.
        String cls = XIntent.readSerializableExtra(intent, String.class);
        if (IncomePackageListFragment.class.getName().equals(cls)) {
            setCurrentTab(Tab.fetch);
        }
    }

    public void setCurrentTab(Tab tab) {
        tabHost.setCurrentTab(tab.ordinal());
    }

    /**
     * 初始化TabHost
     */
    void initFragmentTabHost() {
        Map<Integer, Class> fragments = new HashMap<>();
        fragments.put(R.id.tab_home, HomeFragment.class);
        fragments.put(R.id.tab_send, SendPackageListFragment.class);
        fragments.put(R.id.tab_fetch, IncomePackageListFragment.class);
        fragments.put(R.id.tab_me, UserFragment.class);

        tabHost = CommonBase.initFragmentTabHost(this, fragments, R.id.tabs,
                R.id.tabcontent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
    }
}
