/*
 * Interprets a numeric send-package status code for the UI: getStatus maps the code to a Status
 * group, and the query methods, tip texts and time labels all switch on that group. The nested
 * Flow tree lays the groups out as the order's path, from creation through acceptance to either
 * payment or rejection. That tree supplies the completed step names, the view ids of upcoming
 * steps, and a timeline of InnerGoings built from a PackageDetail. Only the int status field is
 * read, and its group is resolved once, so the code must be set before the first query.
 */
package com.cymemex.ebox.data;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SendPackageStatus implements KeepFiled, Serializable {

    /**
     * Formats Unix timestamps after formatStatus converts them from seconds to milliseconds; one
     * instance is shared by every object.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Raw server code; several codes can map to one Status, for example 4 and 14 both map to
     * confirmed.
     */
    int status;
    private Status _status;

    /**
     * Scans Status in declaration order and takes the first group that lists the code; a code in
     * no list, such as 1, gives unkown. The result is kept in _status and reused on every later
     * call.
     */
    private Status getStatus() {
        if (_status == null) {
            for (Status s : Status.values()) {
                if (s.statusCodes.contains(status)) {
                    _status = s;
                    return _status;
                }
            }
            _status = Status.unkown;
        }
        return _status;
    }

    public boolean isAddressEditable() {
        return getStatus().isAddressEditable(status);
    }

    /**
     * Groups of raw codes in a fixed order; isAddressEditable and isFinished compare ordinals, so
     * reordering the constants changes their results.
     */
    enum Status {
        edit(16),
        created(2, 9),
        stored(3),
        confirmed(4, 14),
        fetched(5),
        rejected(6),
        paied(8),
        back(12),
        closed(15),
        /**
         * Has no codes and catches any code not listed above.
         */
        unkown;


        private final List<Integer> statusCodes;

        Status(Integer... status) {
            statusCodes = Arrays.asList(status);
        }

        /**
         * True for edit, created, stored and confirmed by ordinal, except for raw code 4: code 14
         * (confirmed, ordinal 3) is editable, while code 4 and code 5 (fetched) are not.
         */
        public boolean isAddressEditable(int status) {
            return ordinal() < fetched.ordinal() && status != 4;
        }

        /**
         * Within confirmed, code 4 means accepted only and 14 means already picked up; any code
         * other than 14 returns true.
         */
        public static boolean isConfirmOnly(int status) {
            return status != 14;
        }
    }

    /**
     * Returns null for paied, back, closed and unkown, which have no cancel prompt.
     */
    @Nullable
    public String getCancelTip() {
        String tip = null;
        switch (getStatus()) {
            case edit:
            case created: {
                tip = "确定取消订单？";
                break;
            }
            case stored: {
                tip = "请等待快递员为您处理";
                break;
            }
            case confirmed: {
                tip = "请联系快递员为您处理";
                break;
            }
            case fetched: {
                tip = "快件已寄出，请您支付！";
                break;
            }
            case rejected: {
                tip = "取消后将无法取回物品";
                break;
            }
        }
        return tip;
    }

    /**
     * Returns a pair of the formatted time and a short label for the current group, using the
     * PackageDetail time field that belongs to it. closed reuses reject_time, and an unknown code
     * formats time 0 with an empty label.
     */
    Object[] getStateInfo(PackageDetail detail) {
        Object[] statusTime = null;
        switch (getStatus()) {
            case edit:
            case created:
                statusTime = formatStatus(detail.create_time, "下单");
                break;
            case stored:
                statusTime = formatStatus(detail.store_time, "存放");
                break;
            case confirmed:
                statusTime = formatStatus(detail.confirm_time, "接单");
                break;
            case fetched:
                statusTime = formatStatus(detail.complete_time, "揽收");
                break;
            case rejected:
                statusTime = formatStatus(detail.reject_time, "拒收");
                break;
            case paied:
                statusTime = formatStatus(detail.pay_time, "完成");
                break;
            case back:
                statusTime = formatStatus(detail.reject_fetch_time, "取回");
                break;
            case closed:
                statusTime = formatStatus(detail.reject_time, "关闭");
                break;
            default: {
                statusTime = formatStatus(0, "");
            }
        }
        return statusTime;
    }

    /**
     * Treats date as seconds: 1500000000 becomes 1500000000000 ms before it is formatted in the
     * default time zone.
     */
    private Object[] formatStatus(long date, String info) {
        return new Object[]{dateFormat.format(date * 1000), info};
    }


    /**
     * True for rejected and for both outcomes that follow a rejection, back and closed.
     */
    public boolean isRejected() {
        return getStatus() == Status.rejected || isRejectBack() || isRejectForNone();
    }

    public boolean isRejectBack() {
        return getStatus() == Status.back;
    }

    public boolean isRejectForNone() {
        return getStatus() == Status.closed;
    }

    public boolean isConfirmed() {
        return getStatus() == Status.confirmed;
    }

    public boolean isConfirmOnly() {
        return Status.isConfirmOnly(status);
    }

    public boolean isStoredStatus() {
        return getStatus() == Status.stored;
    }

    /**
     * An order can be cancelled only before the package is stored, or after a rejection.
     */
    public boolean cancelable() {
        Status status = getStatus();
        return status == Status.edit || status == Status.created || status == Status.rejected;
    }

    /**
     * Relies on ordinal order, so paied, back, closed and unkown all count as finished.
     */
    public boolean isFinished() {
        return getStatus().ordinal() >= Status.paied.ordinal();
    }

    public boolean isPaid() {
        return getStatus() == Status.paied;
    }

    public boolean hasNoReceiver() {
        return getStatus() == Status.edit;
    }

    /**
     * Within confirmed the text depends on the raw code through isConfirmOnly; every other group
     * gets the generic process description.
     */
    public String getFetchTip() {
        Status status = getStatus();
        String tip;
        switch (status) {
            case stored:
                tip = "快递员将在2小时内接单（当日16:30前存入的快件当日揽收寄出，16:30后存入的快件次日揽收寄出）";
                break;
            case confirmed:
                if (isConfirmOnly())
                    tip = "快递员已接单，等待揽收";
                else
                    tip = "快递员已揽收，等待录入信息";
                break;
            default:
                tip = "快递员接单、揽收称重、寄出";
        }
        return tip;
    }

    /**
     * Node of a static tree of order steps. step is the display position (1 to 4, or INVALID_STEP
     * for nodes not shown), name is a string resource and stepViewId a view id. next holds the
     * children in branch order, and parent is the back link set by setParent.
     */
    private static class Flow {
        int step;
        int name;
        int stepViewId;
        List<Flow> next;
        transient Flow parent;
        Status status;
        private static final int INVALID_STEP = -1;

        Flow(Status status, int step, @StringRes int name, @IdRes int stepViewId) {
            this.name = name;
            this.step = step;
            this.stepViewId = stepViewId;
            this.status = status;
        }

        void addNext(Flow... flows) {
            if (next == null)
                next = new ArrayList<>();
            Collections.addAll(next, flows);
        }

        /**
         * Walks from the root to the node for the code and keeps the names of displayed steps. For
         * example, code 6 (rejected) gives step1, step2 and step32, because the root and the
         * confirmed node have INVALID_STEP.
         */
        @NonNull
        static List<Integer> getFinishStepNames(int status) {
            List<Integer> steps = new ArrayList<>();
            List<Flow> finishedFlows = getFinishFlows(findFlowByStatus(status));
            for (int i = 0; i < finishedFlows.size(); i++) {
                Flow flow = finishedFlows.get(i);
                if (flow.step != INVALID_STEP)
                    steps.add(flow.name);
            }
            return steps;
        }

        /**
         * Lists the view ids of steps still ahead, following only the first child at each branch.
         * From stored this gives step3 and step41, skipping the confirmed node; an unknown code
         * gives an empty list.
         */
        @NonNull
        static List<Integer> getNextStepViewIds(int status) {
            List<Integer> stepViewIds = new ArrayList<>();
            List<Flow> nextSteps = getNextFlows(findFlowByStatus(status));
            for (int i = 0; i < nextSteps.size(); i++) {
                Flow flow = nextSteps.get(i);
                if (flow.stepViewId != INVALID_STEP)
                    stepViewIds.add(flow.stepViewId);
            }
            return stepViewIds;
        }

        /**
         * Built on the first lookup and then shared by all instances.
         */
        private static Flow flowTree;

        private static Flow genFlowTree() {
            Flow root = new Flow(Status.edit, INVALID_STEP, 0, INVALID_STEP);
            Flow step1 = new Flow(Status.created, 1, R.string.send_package_step1, R.id.step1);
            Flow step2 = new Flow(Status.stored, 2, R.string.send_package_step2, R.id.step2);
            Flow step30 = new Flow(Status.confirmed, INVALID_STEP, 0, INVALID_STEP);
            Flow step31 = new Flow(Status.fetched, 3, R.string.send_package_step31, R.id.step3);
            Flow step32 = new Flow(Status.rejected, 3, R.string.send_package_step32, INVALID_STEP);
            Flow step41 = new Flow(Status.paied, 4, R.string.send_package_step41, R.id.step41);
            Flow step42 = new Flow(Status.back, 4, R.string.send_package_step42, R.id.step42);
            Flow step43 = new Flow(Status.closed, 4, R.string.send_package_step43, INVALID_STEP);

            root.addNext(step1);
            step1.addNext(step2);
            step2.addNext(step30);
            step30.addNext(step31, step32);
            step31.addNext(step41);
            step32.addNext(step42, step43);

            // Parents are wired after all addNext calls so that getFinishFlows can walk upward.
            setParent(root);
            return root;
        }

        private static void setParent(Flow root) {
            if (root.next != null)
                for (Flow kid : root.next) {
                    kid.parent = root;
                    setParent(kid);
                }
        }

        /**
         * Recurses to the root and prepends each ancestor, so the list runs root first and ends
         * with current; null yields an empty list.
         */
        private static List<Flow> getFinishFlows(Flow current) {
            List<Flow> flows = new ArrayList<>();
            if (current != null) {
                flows.add(current);
                flows.addAll(0, getFinishFlows(current.parent));
            }
            return flows;
        }

        /**
         * Repeatedly takes the first child until it reaches a leaf; current itself is not
         * included.
         */
        private static List<Flow> getNextFlows(Flow current) {
            List<Flow> flows = new ArrayList<>();
            if (current != null && current.next != null && !current.next.isEmpty()) {
                Flow next = current.next.get(0);
                flows.add(next);
                flows.addAll(getNextFlows(next));
            }
            return flows;
        }

        @Nullable
        private static Flow findFlowByStatus(int status) {
            if (flowTree == null)
                flowTree = genFlowTree();
            return findFlowByStatus(flowTree, status);
        }

        /**
         * Depth-first search in addNext order that returns the first node whose Status lists the
         * code, or null if none does.
         */
        @Nullable
        private static Flow findFlowByStatus(Flow parent, int status) {
            if (!parent.status.statusCodes.contains(status)) {
                if (parent.next != null)
                    for (Flow kid : parent.next) {
                        Flow find = findFlowByStatus(kid, status);
                        if (find != null)
                            return find;
                    }
                return null;
            }
            return parent;
        }

    }

    @NonNull
    public List<Integer> getNextStepViewIds() {
        return Flow.getNextStepViewIds(status);
    }

    /**
     * Builds one timeline entry per group on the completed path, in the fixed order of the calls
     * below rather than path order; edit never gets an entry. For code 5 this yields created,
     * stored, confirmed and fetched, and the last two are both stamped from fetch_time.
     */
    @NonNull
    List<InnerGoings> getInnerGoings(PackageDetail detail) {
        List<Flow> finishFlows = Flow.getFinishFlows(Flow.findFlowByStatus(status));
        List<InnerGoings> goings = new ArrayList<>();
        goings(goings, finishFlows, Status.created, detail.create_time, "下单完成");
        goings(goings, finishFlows, Status.stored, detail.store_time, String.format("物品存入%s快递柜", detail.terminal_name));
        goings(goings, finishFlows, Status.confirmed, detail.fetch_time, String.format("快递员%1$s (%2$s) 已揽收", detail.courier_family_name, detail.store_mobile));
        goings(goings, finishFlows, Status.fetched, detail.fetch_time, String.format("快递员%1$s (%2$s) 录入快件信息", detail.courier_family_name, detail.store_mobile));
        goings(goings, finishFlows, Status.rejected, detail.reject_time, String.format("快递员%1$s (%2$s) 拒收，拒收原因：%3$s", detail.courier_family_name, detail.store_mobile, detail.reason));
        goings(goings, finishFlows, Status.paied, detail.pay_time, "订单支付成功");
        goings(goings, finishFlows, Status.back, detail.reject_fetch_time, String.format("从%s取回物品，订单已关闭", detail.terminal_name));
        goings(goings, finishFlows, Status.closed, detail.reject_time, "订单已取消");
        return goings;
    }

    /**
     * Adds one entry if status is on the path, with the timestamp in milliseconds; only rejected
     * entries are created with false as the third argument.
     */
    private void goings(List<InnerGoings> goings, List<Flow> finishFlows, Status status, long when, String action) {
        for (Flow flow : finishFlows)
            if (flow.status == status) {
                // For example, with two entries already present, fetch_time 100 gives 100002.
                long time = when * 1000 + goings.size();    //加上已有条数以区分同一时间的记录
                if (status == Status.rejected) {
                    goings.add(new InnerGoings(time, action, false));
                } else {
                    goings.add(new InnerGoings(time, action, true));
                }
                break;
            }
    }

    @NonNull
    public List<Integer> getFinishStepNames() {
        return Flow.getFinishStepNames(status);
    }

}
