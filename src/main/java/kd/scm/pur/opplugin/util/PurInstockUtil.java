/*
 * Holds the shared steps around saving in-stock style bills. Before execute, it can trigger the
 * audit write-back to orders and, with the eas flag, total row tax into header fields. After
 * execute, it can fill blank row warehouses from the header.
 */
package kd.scm.pur.opplugin.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.ScmcUtil;

/**
 * 入库单保存前后的处理；收货单、退货单共用
 */
public final class PurInstockUtil {

    private PurInstockUtil() {
    }

    /** erp: the quantities are written back to the orders; eas: the header sums of tax and tax amount. */
    public static void handleBeforeExecute(DynamicObject[] bills, boolean erp, boolean eas) {
        if (erp) {
            // The two flags are independent, so both steps can run in the same call.
            ScmcUtil.writeBackData(bills, "audit");
        }
        if (eas) {
            for (DynamicObject bill : bills) {
                // Sums start at zero, so a bill without rows gets 0 in both header totals.
                BigDecimal sumtax = BigDecimal.ZERO;
                BigDecimal sumtaxamount = BigDecimal.ZERO;
                for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                    sumtax = sumtax.add(row.getBigDecimal("tax"));
                    sumtaxamount = sumtaxamount.add(row.getBigDecimal("taxamount"));
                }
                // The header totals are replaced, not added to.
                bill.set("sumtax", sumtax);
                bill.set("sumtaxamount", sumtaxamount);
            }
        }
    }

    /** flag: rows without a warehouse take the bill's. */
    public static void handleAfterExecute(DynamicObject[] bills, boolean flag) {
        if (!flag) {
            // With flag false, no row is touched.
            return;
        }
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                // Only rows with no warehouse are filled; a row's own warehouse is kept.
                if (row.get("warehouse") == null) {
                    row.set("warehouse", bill.get("warehouse"));
                }
            }
        }
    }
}
