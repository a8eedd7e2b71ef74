/*
 * Loads purchase orders by their row ids and reopens the closed ones. getPurOrders loads only
 * closestatus, the one field changePurOrderStatus reads and sets.
 */
package kd.scm.pur.opplugin.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 采购订单关闭状态的维护
 */
public final class PurOrderStatusUtil {

    private PurOrderStatusUtil() {
    }

    /** The pur_order bills that have one of these rows. */
    public static DynamicObject[] getPurOrders(Set<String> poEntryIds) {
        // The filter is on materialentry.id, so poEntryIds must be order row ids, not order ids.
        return BusinessDataServiceHelper.load("pur_order", "closestatus",
                new QFilter("materialentry.id", "in", poEntryIds).toArray());
    }

    /** Closed orders (closestatus "B") are reopened ("A"); saved. */
    public static void changePurOrderStatus(DynamicObject[] orders) {
        for (DynamicObject order : orders) {
            // Only closed ("B") orders change; every other status is left as it is.
            if ("B".equals(order.getString("closestatus"))) {
                order.set("closestatus", "A");
            }
        }
        // Every order passed in is saved, changed or not.
        SaveServiceHelper.save(orders);
    }
}
