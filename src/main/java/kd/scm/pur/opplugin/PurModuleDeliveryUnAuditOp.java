/*
 * After the unaudit transaction, it passes the bills to
 * PurModuleReceiptHelper.writeBackModuleDeliverySubQty with "unaudit", mirroring the audit plugin.
 * It loads the same material entry fields.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.PurModuleReceiptHelper;

/**
 * kd.scm.pur.opplugin.PurModuleDeliveryUnAuditOp
 * 模块化-发货出库单取消审核操作
 */
public final class PurModuleDeliveryUnAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("materialentry.mainbillentryid");
        e.getFieldKeys().add("materialentry.qty");
        e.getFieldKeys().add("materialentry.basicqty");
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] objs = e.getDataEntities();
        // The "unaudit" key selects the reversing direction of the same write-back that audit
        // performs.
        PurModuleReceiptHelper.writeBackModuleDeliverySubQty("unaudit", objs);
    }
}
