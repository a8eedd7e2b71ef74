// SCM common library replacement: receipts write their quantity back to the mall orders (stored
// mal_order bills whose rows carry {poentryid, receiptqty}).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class MalOrderWriteBackUtil {

    public static void writeBackMalOrder(DynamicObject[] receipts) {
        WriteBackUtil.addToRows("mal_order", "poentryid", WriteBackUtil.sumByRow(receipts, "poentryid", "qty"),
                "receiptqty", true);
    }
}
