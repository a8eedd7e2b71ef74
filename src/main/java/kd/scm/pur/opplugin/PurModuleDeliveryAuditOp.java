/*
 * After the audit transaction, it passes the audited delivery bills to
 * PurModuleReceiptHelper.writeBackModuleDeliverySubQty with "audit". The material entries' main
 * bill entry id, quantity and base quantity are loaded first.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.PurModuleReceiptHelper;

/**
 * kd.scm.pur.opplugin.PurModuleDeliveryAuditOp
 * 模块化-发货出库单审核操作
 */
public final class PurModuleDeliveryAuditOp extends AbstractOperationServicePlugIn {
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
        // The "audit" key selects the audit direction of the write-back; the unaudit plugin makes
        // the same call with "unaudit".
        PurModuleReceiptHelper.writeBackModuleDeliverySubQty("audit", objs);
    }
}
