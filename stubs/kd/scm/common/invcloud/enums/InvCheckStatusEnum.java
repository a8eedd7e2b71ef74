// SCM common library replacement: 发票的查验状态.
package kd.scm.common.invcloud.enums;

public enum InvCheckStatusEnum {
    PASS("1");

    private final String val;

    InvCheckStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
