// SCM common library replacement: write-backs to the rows of other bills.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class WriteBackUtil {

    /** For "delete": removes the pur_partrej rows of those order rows and bill numbers. */
    public static void partRejWriteBack(List<Object> poEntryIds, List<Object> entryIds, List<Object> rejEntryIds,
                                        List<String> billNos, String op) {
        if ("delete".equals(op) && !poEntryIds.isEmpty()) {
            DeleteServiceHelper.delete("pur_partrej",
                    new QFilter("poentryid", "in", poEntryIds).and("billno", "in", billNos).toArray());
        }
    }

    /**
     * Adds each amount (or takes it off, when add is false) to field of the entry rows of the
     * entity's bills whose matchField is its key; blank keys are skipped. The bills are saved.
     */
    public static void addToRows(String entity, String matchField, Map<String, BigDecimal> amounts, String field,
                                 boolean add) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, field, null)) {
            boolean touched = false;
            for (Object value : bill.getValues().values()) {
                if (!(value instanceof DynamicObjectCollection)) {
                    continue;
                }
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    String key = row.getString(matchField);
                    BigDecimal amount = key.trim().isEmpty() ? null : amounts.get(key);
                    if (amount != null) {
                        row.set(field, row.getBigDecimal(field).add(add ? amount : amount.negate()));
                        touched = true;
                    }
                }
            }
            if (touched) {
                changed.add(bill);
            }
        }
        SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
    }

    /** Sums a row value of the bills' materialentry rows by another row value (blank keys skipped). */
    public static Map<String, BigDecimal> sumByRow(DynamicObject[] bills, String keyField, String amountField) {
        Map<String, BigDecimal> sums = new HashMap<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                String key = row.getString(keyField);
                if (!key.trim().isEmpty()) {
                    sums.merge(key, row.getBigDecimal(amountField), BigDecimal::add);
                }
            }
        }
        return sums;
    }
}
