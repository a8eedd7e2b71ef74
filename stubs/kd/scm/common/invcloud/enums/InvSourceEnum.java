// SCM common library replacement: 发票的来源.
package kd.scm.common.invcloud.enums;

public enum InvSourceEnum {
    INVOICECLOUD("1");

    private final String val;

    InvSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
