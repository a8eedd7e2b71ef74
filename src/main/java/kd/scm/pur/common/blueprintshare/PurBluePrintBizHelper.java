package kd.scm.pur.common.blueprintshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 蓝图共享：分组排序与最新版本维护。一组是同一实体下物料(materiel)与创建组织(createorg)相同的单据。
 */
public final class PurBluePrintBizHelper {

    private PurBluePrintBizHelper() {
    }

    /**
     * In each group touched by the bills, orders the stored bills by auditdate, newest first and
     * unaudited last, writes the position 1..n into groupsort and marks only the first audited
     * bill as the latest version. The group is saved.
     */
    public static void setGroupSort(DynamicObject[] bills) {
        for (DynamicObject first : groupLeaders(bills).values()) {
            List<DynamicObject> group = loadGroup(first);
            group.sort(Comparator.comparing((DynamicObject bill) -> bill.getDate("auditdate"),
                    Comparator.nullsLast(Comparator.reverseOrder())));
            boolean latestSet = false;
            for (int i = 0; i < group.size(); i++) {
                DynamicObject bill = group.get(i);
                boolean latest = !latestSet && bill.getDate("auditdate") != null;
                latestSet |= latest;
                bill.set("groupsort", i + 1);
                bill.set("islatestversion", latest);
            }
            SaveServiceHelper.save(group.toArray(new DynamicObject[0]));
        }
    }

    /**
     * The bills lose the latest-version flag; in each of their groups the other bill with the
     * newest auditdate becomes the latest version. Returns those other bills, to be saved by the
     * caller; the list is mutable.
     */
    public static List<DynamicObject> refreshVersionAfterDeleteAndUnAudit(DynamicObject[] bills) {
        Set<String> pks = Arrays.stream(bills).map(bill -> bill.getString("id")).collect(Collectors.toSet());
        for (DynamicObject bill : bills) {
            bill.set("islatestversion", false);
        }
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject first : groupLeaders(bills).values()) {
            DynamicObject newest = null;
            for (DynamicObject other : loadGroup(first)) {
                Date auditdate = other.getDate("auditdate");
                if (!pks.contains(other.getString("id")) && auditdate != null
                        && (newest == null || auditdate.after(newest.getDate("auditdate")))) {
                    newest = other;
                }
            }
            if (newest != null) {
                newest.set("islatestversion", true);
                changed.add(newest);
            }
        }
        return changed;
    }

    /** One bill for each group: entity, materiel and createorg. */
    private static Map<String, DynamicObject> groupLeaders(DynamicObject[] bills) {
        Map<String, DynamicObject> leaders = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            leaders.putIfAbsent(bill.getDataEntityType().getName() + "|" + bill.getString("materiel_id") + "|"
                    + bill.getString("createorg_id"), bill);
        }
        return leaders;
    }

    private static List<DynamicObject> loadGroup(DynamicObject bill) {
        QFilter filter = new QFilter("materiel", "=", bill.get("materiel_id"));
        filter.and("createorg", "=", bill.get("createorg_id"));
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(bill.getDataEntityType().getName(),
                "id,billno,materiel,createorg,auditdate,groupsort,islatestversion", filter.toArray())));
    }
}
