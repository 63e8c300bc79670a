/*
 * Holds pending activity launches in a process-wide static list. addFlow queues a Node of activity
 * class and Intent. Each onActivityCreated call starts, from the new activity, every queued intent
 * whose class the activity is an instance of, and drops those nodes. A null node is ignored.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WaterFallFlow {
    private static final List<Node> list = new ArrayList<>();

    public static void onActivityCreated(Activity activity) {
        for (int i = 0; i < list.size(); i++) {
            Node node = list.get(i);
            if (node.activity.isInstance(activity)) {
                node.startActivity(activity);
                // i-- undoes the shift caused by remove, so the next node is checked and a run of
                // matching nodes is not skipped.
                list.remove(i--);
            }
        }
    }

    public static void addFlow(Node node) {
        if (node != null) {
            list.add(node);
        }
    }

    public final static class Node {
        private Class<? extends Activity> activity;
        private Intent intent;

        public Node(Class<? extends Activity> activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        public void startActivity(Context context) {
            context.startActivity(intent);
        }
    }
}
