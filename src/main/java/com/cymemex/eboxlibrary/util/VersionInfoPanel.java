/*
 * Debug-only panel, inflated from a ViewStub, that shows the server base URL and the app version.
 * Tapping it switches to the next host in hostList and hands that host to HostSetter. In
 * non-debuggable builds nothing is inflated and the stub stays empty.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.cymemex.eboxlibrary.BaseApplication;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IHttpCommand;

public class VersionInfoPanel {

    public static void show(Fragment fragment, final IHttpCommand cmd, int viewStubId, final String[] hostList, final HostSetter hostSetter) {
        show(fragment.getActivity(), cmd, fragment.getActivity().findViewById(viewStubId), hostList, hostSetter);
    }

    public static void show(Activity activity, final IHttpCommand cmd, int viewStubId, final String[] hostList, final HostSetter hostSetter) {
        show(activity, cmd, activity.findViewById(viewStubId), hostList, hostSetter);
    }

    /**
     * viewStub must be a ViewStub, and hostList must be non-empty, or the modulo on click divides
     * by zero.
     */
    public static void show(final Context context, final IHttpCommand cmd, View viewStub, final String[] hostList, final HostSetter hostSetter) {
        if (BaseApplication.isDebuggable()) {
            View view = ((ViewStub) viewStub).inflate();
            final Helper h = Helper.getInstance();
            final TextView textViewHost = h.setTextWithTagFormate(view, R.id.textViewUrl, getServerUrl(cmd));
            h.setTextWithTagFormate(view, R.id.textViewVersion, CheckVersionUtil.getVersionName(context));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current host is read from cmd again on each click, not stored. If it is
                    // not in the list, index stays 0 and the next host is hostList[1].
                    String current = getServerUrl(cmd);
                    int index = 0;
                    for (int i = 0; i < hostList.length; i++) {
                        if (hostList[i].equals(current)) {
                            index = i;
                            break;
                        }
                    }
                    // Wraps around: with three hosts and the current one at index 2, (2+1)%3 picks
                    // index 0.
                    String host = hostList[(index + 1) % hostList.length];
                    h.setTextWithTagFormate(textViewHost, host);
                    hostSetter.setHost(host);
                }
            });
        }
    }

    private static String getServerUrl(IHttpCommand cmd) {
        String url = cmd.getUrl();
        // The base URL is the full URL with the command's tail removed; e.g. url "A/b" with tail
        // "/b" gives "A".
        return url.substring(0, url.length() - cmd.getTail().length());
    }

    public interface HostSetter {
        void setHost(String url);
    }
}
