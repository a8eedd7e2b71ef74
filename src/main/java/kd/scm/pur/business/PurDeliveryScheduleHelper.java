/*
 * Turns a list selection text into row ids and uses them to copy delivery-schedule promises onto
 * purchase order rows. assembleSelectRowIds parses the ids in their given order.
 * promiseWriteBackScheduleQty keeps only the materialentry rows whose id is in that set and
 * indexes them by srcentryid. It then loads the pur_order bills holding those rows, copies or
 * clears the two promise fields, and saves the orders.
 */
package kd.scm.pur.business;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 交货计划：承诺数量、承诺日期回写采购订单
 */
public final class PurDeliveryScheduleHelper {

    private PurDeliveryScheduleHelper() {
    }

    /** The selected row ids, comma-separated; a blank text is no row. */
    public static Set<Long> assembleSelectRowIds(String selectedRows) {
        // Null, empty or whitespace-only text yields an empty set rather than an error.
        if (selectedRows == null || selectedRows.trim().isEmpty()) {
            return new LinkedHashSet<>();
        }
        // Blank pieces are dropped, so "7011,,7012 " gives {7011, 7012}; a non-numeric piece makes
        // Long.valueOf throw NumberFormatException. The LinkedHashSet drops duplicates and keeps
        // the first-seen order.
        return Arrays.stream(selectedRows.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Long::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Each selected materialentry row writes its promiseqty and promisedate to the pur_order row
     * named by its srcentryid, as promiseqty and promiseday; with confirm false both are cleared.
     */
    public static void promiseWriteBackScheduleQty(DynamicObject[] bills, Set<Long> rowIds, Boolean confirm) {
        Map<String, DynamicObject> rowsByOrderRow = new HashMap<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                if (rowIds.contains(row.getLong("id"))) {
                    // Keyed by the order row id as text; if two selected rows share a srcentryid,
                    // the later one replaces the earlier.
                    rowsByOrderRow.put(row.getString("srcentryid"), row);
                }
            }
        }
        // No selected row matched, so no orders are loaded or saved.
        if (rowsByOrderRow.isEmpty()) {
            return;
        }
        DynamicObject[] orders = BusinessDataServiceHelper.load("pur_order", "materialentry.promiseqty,materialentry.promiseday",
                new QFilter("materialentry.id", "in", rowsByOrderRow.keySet()).toArray());
        for (DynamicObject order : orders) {
            for (DynamicObject orderRow : order.getDynamicObjectCollection("materialentry")) {
                // The order row id is read as a string to match the srcentryid keys.
                DynamicObject row = rowsByOrderRow.get(orderRow.getString("id"));
                if (row != null) {
                    // Any confirm other than Boolean.TRUE, null included, clears both fields; the
                    // schedule's promisedate goes into the order's promiseday.
                    orderRow.set("promiseqty", Boolean.TRUE.equals(confirm) ? row.getBigDecimal("promiseqty") : null);
                    orderRow.set("promiseday", Boolean.TRUE.equals(confirm) ? row.getDate("promisedate") : null);
                }
            }
        }
        // Every loaded order is saved as a whole.
        SaveServiceHelper.save(orders);
    }
}
