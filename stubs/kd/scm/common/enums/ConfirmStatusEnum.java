// SCM common library replacement: the confirmation status of a bill.
package kd.scm.common.enums;

public enum ConfirmStatusEnum {
    UNCONFIRM("A"), CONFIRM("B");

    private final String val;

    ConfirmStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
