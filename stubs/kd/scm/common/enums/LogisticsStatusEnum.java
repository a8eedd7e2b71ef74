// SCM common library replacement: 物流状态.
package kd.scm.common.enums;

public enum LogisticsStatusEnum {
    ALLOUTSTOCK("C");

    private final String val;

    LogisticsStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
