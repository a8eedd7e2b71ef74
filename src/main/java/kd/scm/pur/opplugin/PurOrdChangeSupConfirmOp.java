/*
 * Handles supplier confirmation of purchase order change bills. Inside the transaction it marks
 * each bill confirmed and saves it. It then copies the promise date of every changed entry
 * (non-empty chgtype), keyed by poentryid, onto the matching pur_order entries of the linked
 * orders and saves those orders. After the transaction, the cached scconsistencyservice flag picks
 * one of two paths. If set, the bills go to ScDataHandleServiceHelper as "purorderchangeconfirm";
 * otherwise the same entry-to-date map is rebuilt and sent to the pm
 * PurOrderService.changeOrderBillPromiseDate service.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.helper.scdatahandle.ScDataHandleServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ParamConfigUtil;

/**
 * 单据-变更单确认
 * <p>
 * 采购订单供应商确认-操作插件
 */
public class PurOrdChangeSupConfirmOp extends AbstractOperationServicePlugIn {

    /**
     * The parameter is read once per plugin instance and unboxed in endOperationTransaction, so it
     * must be non-null there.
     */
    private final Boolean scconsistencyservice = ParamConfigUtil.getCacheBooleanParamConfig("scconsistencyservice");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        //确认状态
        fieldKeys.add("cfmstatus");
        //供应商确认中间字段
        fieldKeys.add("cfm");
        //确认时间
        fieldKeys.add("cfmdate");
        //关联订单
        fieldKeys.add("pobillno");
        //关联订单分录
        fieldKeys.add("materialentry.poentryid");
        //变化类型
        fieldKeys.add("materialentry.chgtype");
        //承诺交货日期
        fieldKeys.add("materialentry.promiseday");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<String> morderBillNumberSet = new HashSet<>(dataEntities.length);
        // The map is keyed by order entry id; a later changed entry with the same poentryid
        // overwrites an earlier one, and a null promise day is stored but later treated as no
        // change.
        Map<String, Date> changedOrderEntryId = new HashMap<>();
        for (DynamicObject dataObject : dataEntities) {
            //设置确认
            dataObject.set("cfmstatus", ConfirmStatusEnum.CONFIRM.getVal());
            morderBillNumberSet.add(dataObject.getString("pobillno"));
            DynamicObjectCollection materialEntry = dataObject.getDynamicObjectCollection("materialentry");
            for (DynamicObject material : materialEntry) {
                if (StringUtils.isNotEmpty(material.getString("chgtype"))) {
                    changedOrderEntryId.put(material.getString("poentryid"), material.getDate("promiseday"));
                }
            }
        }
        // The change bills are saved before the orders are reloaded by bill number and updated.
        SaveServiceHelper.save(dataEntities);
        updateScpOrder(morderBillNumberSet, changedOrderEntryId);
    }

    private void updateScpOrder(Set<String> morderBillNumberSet, Map<String, Date> changedOrderEntryId) {
        // Loads all entries of every linked order. For example, with map {"123" -> d}, only the
        // entry whose poentryid is "123" gets d and the others keep their date.
        DynamicObject[] morderArray = BusinessDataServiceHelper.load("pur_order",
                "id,materialentry.id,materialentry.pobillid,materialentry.poentryid,materialentry.promiseday",
                new QFilter[]{new QFilter("billno", "in", morderBillNumberSet)});
        for (DynamicObject morder : morderArray) {
            DynamicObjectCollection materialEntry = morder.getDynamicObjectCollection("materialentry");
            for (DynamicObject material : materialEntry) {
                Date promiseDay = changedOrderEntryId.get(material.getString("poentryid"));
                if (promiseDay != null) {
                    material.set("promiseday", promiseDay);
                }
            }
        }
        // All loaded orders are saved, including any where no entry matched.
        SaveServiceHelper.save(morderArray);
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // The two conditions are exclusive, so exactly one of the two after-transaction paths
        // runs.
        if (scconsistencyservice) {
            ScDataHandleServiceHelper.executeHandle("purorderchangeconfirm", e.getDataEntities());
        }
        if (!scconsistencyservice) {
            // The bill-number set and the date map are rebuilt from the confirmed bills by the
            // same rule as in beginOperationTransaction.
            Set<String> morderBillNumberSet = new HashSet<>(dataEntities.length);
            Map<String, Date> changedOrderEntryId = new HashMap<>();
            for (DynamicObject dataObject : dataEntities) {
                //关联订单单号
                morderBillNumberSet.add(dataObject.getString("pobillno"));
                DynamicObjectCollection materialEntry = dataObject.getDynamicObjectCollection("materialentry");
                for (DynamicObject material : materialEntry) {
                    if (StringUtils.isNotEmpty(material.getString("chgtype"))) {
                        changedOrderEntryId.put(material.getString("poentryid"), material.getDate("promiseday"));
                    }
                }
            }
            updatePmOrder(morderBillNumberSet, changedOrderEntryId);
        }
    }

    private void updatePmOrder(Set<String> morderBillNumberSet, Map<String, Date> changedOrderEntryId) {

        Map<String, Object> params = new HashMap<>();

        DynamicObject[] morderArray = BusinessDataServiceHelper.load("pur_order",
                "id,materialentry.id,materialentry.pobillid,materialentry.poentryid,materialentry.promiseday",
                new QFilter[]{new QFilter("billno", "in", morderBillNumberSet)});
        // One parameter map is built per loaded order and collected into a single batch.
        List<Map<String, Object>> paramsList = new ArrayList<>(morderArray.length);
        for (DynamicObject morder : morderArray) {
            Map<String, Object> paramsMap = new HashMap<>();
            DynamicObjectCollection materialEntry = morder.getDynamicObjectCollection("materialentry");
            List<Map<String, Object>> paramsReList = new ArrayList<>();
            for (DynamicObject material : materialEntry) {

                Date promiseDay = changedOrderEntryId.get(material.getString("poentryid"));
                // Entries with no changed date are left out of billEntry.
                if (promiseDay != null) {
                    //采购订单id
                    paramsMap.put("orderBillId", Long.valueOf(material.getString("pobillid")));
                    Map<String, Object> entryMap = new HashMap<>();
                    //采购订单分录id
                    entryMap.put("entryId", Long.valueOf(material.getString("poentryid")));
                    //承诺交货日期
                    entryMap.put("promiseDate", DateUtil.date2str(material.getDate("promiseday"), "yyyy-MM-dd"));
                    paramsReList.add(entryMap);

                }

            }
            paramsMap.put("billEntry", paramsReList);
            paramsList.add(paramsMap);
        }

        params.put("batchBills", paramsList);
        // All orders go to the pm service in one call, wrapped under the "batchBills" key.
        DispatchServiceHelper.invokeBizService("scmc", "pm", "PurOrderService", "changeOrderBillPromiseDate", new Object[]{params});
    }
}
