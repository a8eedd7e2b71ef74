/*
 * After change bills are deleted, reloads the purchase orders they point to by bill number.
 * ChangeMicroservicesHelp recomputes each order's confirmation and change status, and the orders
 * are then saved in one batch.
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.business.changemodel.helper.ChangeMicroservicesHelp;

/**
 * 采购订单变更删除插件
 */
public class PurOrderChangeDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The only field read from the deleted change bills.
        e.getFieldKeys().add("pobillno");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        DynamicObject[] dynamicObjects = e.getDataEntities();
        // Collecting into a set removes duplicates, so several change bills for the same order
        // load that order once.
        Set<String> pobillno = Arrays.stream(dynamicObjects)
                .map(o -> o.getString("pobillno"))
                .collect(Collectors.toSet());

        // Only these six fields are loaded, so the helpers can work only with them before the
        // save.
        DynamicObject[] purOrders = BusinessDataServiceHelper.load("pur_order",
                "logstatus,cfmdate,rejectdate,cfmstatus,changer,changestatus",
                new QFilter[]{new QFilter("billno", "in", pobillno)});

        // Nothing to update when no order matches the bill numbers.
        if (purOrders == null || purOrders.length == 0) {
            return;
        }

        for (DynamicObject purOrder : purOrders) {
            if (purOrder != null) {
                // 修改采购订单确认状态
                ChangeMicroservicesHelp.updateConfirmationStatus(purOrder);
                //修改采购订单变更状态
                ChangeMicroservicesHelp.updateChangeStatus(purOrder);
            }
        }

        // One save for all the orders loaded above.
        SaveServiceHelper.update(purOrders);
    }
}
