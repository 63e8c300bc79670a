/*
 * Groups the server's numeric package status codes into display states, each with a label. get
 * scans the constants for the one whose code list contains the number. No code appears under two
 * constants, so declaration order does not affect the result.
 */
package com.cymemex.ebox.data;

public enum PackageStatus {
    uncode("验视中", 3, 4, 14),
    reject("拒收待取回", 6),
    back("拒收已取回", 12, 15),
    finished("已完成", 8),
    unpaied("待支付", 5),
    toStore("待存入", 2, 9, 16);
    final String name;
    final int[] status;

    PackageStatus(String name, int... status) {
        this.name = name;
        this.status = status;
    }

    public boolean isFinished() {
        // Both completed packages and rejected ones that were taken back count as finished.
        return this == finished || this == back;
    }

    public boolean is2Store() {
        return this == toStore;
    }

    public boolean isReject() {
        return this == reject;
    }

    private boolean checkStatus(int status) {
        boolean r = false;
        for (int i : this.status) {
            if (i == status) {
                r = true;
                break;
            }
        }
        return r;
    }

    public static PackageStatus get(int status) {
        for (PackageStatus ps : values()) {
            if (ps.checkStatus(status))
                return ps;
        }
        // Returns null for any code outside every list, such as 1 or 7, so callers must handle
        // null.
        return null;
    }

    public String getName() {
        return name;
    }

}
