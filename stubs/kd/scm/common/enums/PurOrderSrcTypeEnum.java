// SCM common library replacement: 采购订单来源类型.
package kd.scm.common.enums;

public enum PurOrderSrcTypeEnum {
    PUR_ORDER_SRC_TYPE_ERP("1"), PUR_ORDER_SRC_TYPE_SELF("2"), PUR_ORDER_SRC_TYPE_JD("3");

    private final String val;

    PurOrderSrcTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
