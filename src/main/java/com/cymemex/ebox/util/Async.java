/*
 * Runs a list of asynchronous steps one after another, with each step's callback starting the
 * next. Results are kept in buffer by step index, and a Flowing step receives the previous step's
 * result. The last flow, which the cast requires to be a FlowEnd, receives the last stored result
 * plus any error. After the end step runs, flows and buffer are both emptied.
 */
package com.cymemex.ebox.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Async {

    private List<Flow> flows;
    private Map<Integer, Object> buffer = new HashMap<>();
    /**
     * Index of the flow being run; it advances only when a step reports success.
     */
    private int step = 0;

    private Async(List<Flow> flows) {
        this.flows = flows;
    }

    public Object getResult(int step) {
        return buffer.get(step);
    }

    /**
     * Returns the first buffered value of that class in HashMap order, which need not be step
     * order, or null when none matches.
     */
    public <RESULT> RESULT getResult(Class<RESULT> clazz) {
        for (Object object : buffer.values()) {
            if (clazz.isInstance(object)) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    /**
     * Example with start, flowing and end: step 0 stores its result at 0, step 1 receives it and
     * stores its own at 1, then step 2 is a FlowEnd, so onFlowEnd(null) passes it result 1.
     */
    public void start() {
        final Flow flow = flows.get(step);
        FlowCallback callback = new FlowCallback() {
            @Override
            public void onCallback(Object result, Exception e) {
                if (e != null) {
                    onFlowEnd(e);
                } else {
                    // The result is stored under the current index before step increments, so
                    // getResult(step - 1) in the next call finds it.
                    buffer.put(step++, result);
                    start();
                }
            }
        };

        try {
            if (flow instanceof FlowStart) {
                ((FlowStart) flow).run(this, callback);
            } else if (flow instanceof Flowing) {
                ((Flowing) flow).run(this, getResult(step - 1), callback);
            } else {
                onFlowEnd(null);
            }
        } catch (Exception e) {
            onFlowEnd(e);
        }
    }

    private void onFlowEnd(Exception e) {
        // After a failure at step 2, the end step receives result 1, the last success, together
        // with the error.
        Flow flow = flows.get(flows.size() - 1);
        ((FlowEnd) flow).run(this, getResult(step - 1), e);
        flows.clear();
        buffer.clear();
    }

    public static class Builder {
        private List<Flow> flows = new ArrayList<>();

        public Builder waterfall(Flow flow) {
            flows.add(flow);
            return this;
        }

        /**
         * The builder's own list is handed over rather than copied, so the end step's clear
         * empties it as well.
         */
        public Async build() {
            return new Async(flows);
        }
    }

    public interface Flow {
    }

    public interface FlowStart<OUT> extends Flow {
        void run(Async async, FlowCallback<OUT> callback);
    }

    public interface Flowing<PARAM, OUT> extends Flow {
        void run(Async async, PARAM param, FlowCallback<OUT> callback);
    }

    public interface FlowEnd<RESULT> extends Flow {
        void run(Async async, RESULT param, Exception e);
    }
}
