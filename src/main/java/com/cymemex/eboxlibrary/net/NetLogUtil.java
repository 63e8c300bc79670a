/*
 * Collects one request's command tail, parameters, full query-style URL, app version, package name
 * and optional mobile number into a map. When onResponse is called, it adds the response text and
 * posts the whole map as JSON to a fixed logging command through NetUtil. An instance built for
 * that logging command itself is marked ignore and records nothing. Package info is looked up once
 * and cached for all instances.
 */
package com.cymemex.eboxlibrary.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.cymemex.eboxlibrary.data.IHttpCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * 专注于保存请求的url和返回的字符串
 */
class NetLogUtil {
    private static final Gson gson = new Gson();
    /**
     * True when the command is the logging command. In that case context and parameter stay null,
     * getUrl returns null and onResponse returns at once.
     */
    private final boolean ignore;
    private Context context;
    private static final String KEY_URL = "url";

    /**
     * Fixed command for log uploads. Because autoSetUuid is false, NetUtil skips the signUtil step
     * for it. It is compared by identity, since the anonymous class does not override equals.
     */
    private static final IHttpCommand ilog = new IHttpCommand() {
        @Override
        public String getTail() {
            return "/ilog";
        }

        @Override
        public String getHost() {
            return "http://log-host.example";
        }

        @Override
        public String getUrl() {
            return "http://log-host.example/ilog";
        }

        @Override
        public boolean autoSetUuid() {
            return false;
        }
    };

    private Map<String, Object> parameter;

    NetLogUtil(Context context, IHttpCommand command, Map<String, String> param, String mobile) {
        ignore = ilog.equals(command);
        if (ignore || command.equals(ilog)) {
            return;
        }
        this.context = context;
        parameter = new HashMap<>();
        parameter.put("parameter", param);
        parameter.put("command", command.getTail());
        parameter.put(KEY_URL, formatUrl(command, param));
        initPackageInfo(context);
        // Version and package fields are left out when the package lookup failed.
        if (packageInfo != null) {
            parameter.put("versionName", packageInfo.versionName + "_" + packageInfo.versionCode);
            parameter.put("packageName", packageInfo.packageName);
        }
        if (mobile != null) {
            parameter.put("mobile", mobile);
        }
    }

    public String getUrl() {
        return parameter != null ? (String) parameter.get(KEY_URL) : null;
    }

    public void onResponse(String response) {
        if(ignore){
            return;
        }
        Log.d("TAG", parameter.get(KEY_URL).toString());
        Log.d("TAG", "onResponse: " + response);
        parameter.put("response", response);
        save();
    }

    private static PackageInfo packageInfo;

    private void save() {
        Map<String, String> map = new HashMap<>();
        // The whole map, including the nested parameter map, is serialized as one JSON string
        // under the form field json.
        map.put("json", gson.toJson(parameter));
        // The result and any failure of the log upload are ignored.
        NetUtil.sendRequest(context, ilog, new StringResponseListener(context) {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onFailed(String message) {

            }
        }, map);
    }

    private static void initPackageInfo(Context context) {
        // Cached in a static field, so only the first successful lookup queries the
        // PackageManager. After a failed lookup, the next instance tries again.
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds url?k1=v1&k2=v2 from the command URL, then removes the trailing separator. For an
     * empty map that separator is the '?' itself: {a=1} gives URL?a=1 and {} gives just URL. Keys
     * and values are appended as they are, in the map's iteration order.
     */
    private static String formatUrl(IHttpCommand command, Map<String, String> map) {
        String url = command.getUrl();
        StringBuilder sb = new StringBuilder(url + "?");
        for (String key : map.keySet()
                ) {
            sb.append(key).append("=").append(map.get(key)).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
