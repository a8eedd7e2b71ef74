package kd.scm.pur.opplugin.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 收货单保存前后的处理
 */
public final class PurReceiptUtil {

    private PurReceiptUtil() {
    }

    /** flag: the quantities are written back to the orders. */
    public static void handleBeforeExecute(DynamicObject[] bills, boolean flag) {
        PurInstockUtil.handleBeforeExecute(bills, flag, false);
    }

    /** flag: rows without a warehouse take the bill's. */
    public static void handleAfterExecute(DynamicObject[] bills, boolean flag) {
        PurInstockUtil.handleAfterExecute(bills, flag);
    }
}
