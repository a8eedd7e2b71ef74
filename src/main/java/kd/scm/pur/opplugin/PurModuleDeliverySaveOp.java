/*
 * After the save transaction, it sets each delivery bill's bizpartner to the one BizPartnerUtil
 * finds for the bill's supplier id. Bills whose srctype is "0" are skipped and keep their current
 * bizpartner.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.BizPartnerUtil;

/**
 * kd.scm.pur.opplugin.PurModuleDeliverySaveOp
 * 模块化-发货出库单保存操作
 */
public final class PurModuleDeliverySaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("supplier");
        e.getFieldKeys().add("srctype");
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        for (DynamicObject dyn : e.getDataEntities()) {
            String srctype = dyn.getString("srctype");
            // Only srctype "0" skips the lookup; a null or any other value still derives the
            // bizpartner from the supplier.
            if ("0".equals(srctype)){
                continue;
            }
            // "supplier_id" reads the id of the supplier reference directly rather than loading
            // the referenced object.
            long supplierId = dyn.getLong("supplier_id");
            dyn.set("bizpartner", BizPartnerUtil.getBizPartnerBySupplier(supplierId));
        }
    }
}
