/*
 * Before the save transaction, each valid purchase list row's id is replaced with the id of the
 * pur_order material entry that carries the same mftorderentryid. The lookup is restricted to
 * orders whose billno appears among the rows' pobillno values. It gathers both keys from all rows,
 * runs one query, builds a map from mftorderentryid to entry id and then overwrites the row ids.
 */
package kd.scm.pur.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * kd.scm.pur.opplugin.PurModuleListSaveOp
 * 模块化改造-采购清单保存,覆盖分录id为关联的订单信息
 */
public final class PurModuleListSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("pobillno");
        e.getFieldKeys().add("mftorderentryid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<ExtendedDataEntity> extendedDataEntities = e.getValidExtDataEntities();
        // Sets drop duplicate keys so each value appears once in the IN filters.
        Set<String> mftorderentryids = new HashSet<>(8);
        Set<String> pobillnos = new HashSet<>(8);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String pobillno = dataEntity.getString("pobillno");
            String mftorderentryid = dataEntity.getString("mftorderentryid");
            mftorderentryids.add(mftorderentryid);
            pobillnos.add(pobillno);
        }
        // The two IN conditions are independent: an order entry qualifies when its mftorderentryid
        // is in the first set and its order's billno is in the second. The pairing is not checked
        // against a particular row.
        QFilter qf = new QFilter("materialentry.mftorderentryid", "in", mftorderentryids);
        qf.and("billno", "in", pobillnos);
        DynamicObjectCollection dys = QueryServiceHelper.query(
                "pur_order", "id,materialentry.id entryid,materialentry.seq seq," +
                        "materialentry.mftorderentryid mftorderentryid",
                new QFilter[]{qf});
        // If several order entries share one mftorderentryid, the one returned last overwrites the
        // earlier ones in the map.
        Map<String, Long> mftorderentryidEntryids = new HashMap<>(8);
        for (DynamicObject dy : dys) {
            String mftorderentryid = dy.getString("mftorderentryid");
            Long entryid = dy.getLong("entryid");
            mftorderentryidEntryids.put(mftorderentryid,entryid);
        }

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String mftorderentryid = dataEntity.getString("mftorderentryid");
            Long entryid = mftorderentryidEntryids.get(mftorderentryid);
            // A row with no matching entry, or a match whose id is 0, keeps its own id. For
            // example, a row with mftorderentryid "A" whose order entry id is 1001 gets id 1001.
            if(entryid!=null&&entryid!=0) {
                dataEntity.set("id", entryid);
            }
        }
    }
}
