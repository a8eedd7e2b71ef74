package kd.scm.pur.opplugin.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.OrderUtil;

/**
 * 退货单的回写处理
 */
public final class PurReturnUtil {

    private static final String ENTRY = "materialentry";

    private PurReturnUtil() {
    }

    /** flag: the rows' quantities are added to the orders' returned quantity. */
    public static void handleBeforeExecute(DynamicObject[] bills, boolean flag) {
        if (flag) {
            writeBackPoSumReturnQty(bills, true);
        }
    }

    /** flag: rows without a warehouse take the bill's. */
    public static void handleAfterExecute(DynamicObject[] bills, boolean flag) {
        PurInstockUtil.handleAfterExecute(bills, flag);
    }

    /** Each row's qty is added to (or taken off) sumreturnqty of the pur_order row named by its poentryid. */
    public static void writeBackPoSumReturnQty(DynamicObject[] bills, boolean add) {
        writeBackPoReturnQty(bills, "sumreturnqty", add);
    }

    /** Each row's qty is added to (or taken off) field of the pur_order row named by its poentryid. */
    public static void writeBackPoReturnQty(DynamicObject[] bills, String field, boolean add) {
        OrderUtil.writeBackOrderReturnInfo(
                OrderUtil.getWriteBackObjesByOrder(Arrays.asList(bills), Collections.emptyMap(), ENTRY),
                Collections.singletonList(field), ENTRY, add ? "audit" : "unaudit");
    }

    /** The pur_refundapply bills the rows name by srcbillid get this confirmation status. */
    public static void writeBackRefundApplyConfirmStatus(DynamicObject[] bills, String status) {
        Set<String> ids = new HashSet<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection(ENTRY)) {
                if ("pur_refundapply".equals(row.getString("srcbilltype")) && !row.getString("srcbillid").isEmpty()) {
                    ids.add(row.getString("srcbillid"));
                }
            }
        }
        DynamicObject[] srcBills = BusinessDataServiceHelper.load("pur_refundapply", "cfmstatus", new QFilter("id", "in", ids).toArray());
        for (DynamicObject srcBill : srcBills) {
            srcBill.set("cfmstatus", status);
        }
        SaveServiceHelper.save(srcBills);
    }
}
