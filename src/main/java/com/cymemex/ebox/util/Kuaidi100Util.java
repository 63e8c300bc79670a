/*
 * Fetches the logistics trail for one express number and hands the caller a list of Goings
 * entries. The reply is decoded twice. First the raw response becomes a Packet whose
 * data.logistics field is itself a JSON string, and then that string is parsed into Detail. Any
 * exception along the way yields an empty list instead.
 */
package com.cymemex.ebox.util;

import android.app.Dialog;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.google.gson.annotations.SerializedName;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.base.CallbackOne;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.StatisticsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Kuaidi100Util {
    Context context;
    private String express_no;

    public Kuaidi100Util(Context context, String express_no) {
        this.context = context;
        this.express_no = express_no;
    }

    public void fetchData(final CallbackOne<List<Goings>> callback) {
        // Two statistics events are logged before each query.
        StatService.onEvent(context, "logistics", "查询物流");
        StatisticsUtil.onEvent(context, "logistics");
        BaseActivity.sendRequest(context, HttpCommand.logistics, new OnResponseListener(context, false, false) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                try {
                    // A missing data or result object throws a NullPointerException here, which
                    // lands in the catch below.
                    Detail detail = gson.fromJson(gson.fromJson(packet.rawResponse, Packet.class).data.logistics, Detail.class);
                    callback.onCallback(detail.result.list);
                } catch (Exception e) {
                    callback.onCallback(new ArrayList<Goings>());
                }
                return false;
            }
        }, "express_no", express_no);
    }

    private static class Packet extends ResponsePacket<Data> {
    }

    private static class Data {
        String logistics;
    }

    private static class Detail {
        String status, msg;
        Result result;

        static class Result {
            String number, type, deliverystatus, issign;
            List<Goings> list;
        }

    }

    public static class Goings {
        protected static final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /**
         * Cached epoch millis of time: -1 means not parsed yet, and 0 means the text did not match
         * the pattern.
         */
        protected long date;

        public Goings(String time, String info) {
            this.time = time;
            this.info = info;
            date = -1;
        }

        // Gson builds the entries it reads through this constructor, so their times get parsed too.
        Goings() {
            date = -1;
        }

        public String time;
        @SerializedName("status")
        public String info;

        /**
         * Parses time with the pattern yyyy-MM-dd HH:mm on the first call and caches the result;
         * text such as "n/a" fails and then returns 0 from that point on.
         */
        public long getTime() {
            if (date == -1) {
                try {
                    date = f.parse(time).getTime();
                } catch (ParseException e) {
                    date = 0;
                }
            }
            return date;
        }
    }
}
