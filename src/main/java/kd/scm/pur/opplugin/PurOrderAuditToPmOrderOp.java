/*
 * On audit, passes every audited purchase order in the batch to ScmcUtil.toPmPurOrder.
 * onPreparePropertys loads the entry back-reference fields, cfmstatus and srctype so they are
 * present on the bills handed over. Any other operation key does nothing.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.ScmcUtil;

/**
 * 采购订单审核。同步生成工程采购订单
 */
public class PurOrderAuditToPmOrderOp extends AbstractOperationServicePlugIn{
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> filds = e.getFieldKeys();
        filds.add("materialentry.pobillid");
        filds.add("materialentry.pobillno");
        filds.add("materialentry.poentryid");
        e.getFieldKeys().add("cfmstatus");
        e.getFieldKeys().add("srctype");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String operationKey = e.getOperationKey();
        switch (operationKey) {
            case "audit":
                DynamicObject[] objs = e.getDataEntities();
                List<DynamicObject> objsList = new ArrayList<>(Arrays.asList(objs));
                // An empty batch skips the call.
                if (objsList.size() > 0) {
                    ScmcUtil.toPmPurOrder(objsList);
                }
                break;
        }
    }

}
