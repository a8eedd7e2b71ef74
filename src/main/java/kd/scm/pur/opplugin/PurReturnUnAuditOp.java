/*
 * On unaudit of a purchase return, and only when the bills use the default joint channel "self",
 * undoes the return's downstream effects inside endOperationTransaction. It writes back the
 * refund-apply confirm status as "G", unaudits and then deletes the linked sales-return bills,
 * deletes reconciliation rows keyed by the return's entry ids, and writes back the summed return
 * quantity on the purchase order. onPreparePropertys loads the fields these steps read. A failure
 * while removing a sales return throws KDBizException, so the steps after it in the sequence do
 * not run.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurReturnUtil;

/**
 * 采购退货单反审核插件
 */
public class PurReturnUnAuditOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PurReturnUnAuditOp.class);

    @Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These keys are added so the data entities reach endOperationTransaction with the order,
		// source and quantity fields already loaded for the write-back helpers.
		e.getFieldKeys().add("qty");
		e.getFieldKeys().add("poentryid");
		e.getFieldKeys().add("pobillid");
		e.getFieldKeys().add("srcbilltype");
		e.getFieldKeys().add("srcbillid");
		e.getFieldKeys().add("srcentryid");
		e.getFieldKeys().add("replenishtype");
		e.getFieldKeys().add("basicqty");
	}

	@Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] returnDyns = e.getDataEntities();

        // The whole batch is checked at once, so either every step runs for all returns or none
        // does.
        if (PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "self")) {
            PurReturnUtil.writeBackRefundApplyConfirmStatus(returnDyns, "G");
            // Target bills are removed before the reconciliation rows and the order quantity
            // write-back, so an unaudit or delete failure here throws before those later steps
            // run.
            deletTargetBill(returnDyns);
            deletCheckRelation(returnDyns);
            // The false flag is passed to the helper, which reverses the quantity written back
            // when the return was audited.
            PurReturnUtil.writeBackPoSumReturnQty(returnDyns, false);
        }
    }

    /**
     * 删除对账关系
     */
    private void deletCheckRelation(DynamicObject[] returnDyns) {
        // Every row of "materialentry" across all returns is collected; entry primary keys are
        // turned into strings to match "srcentryid".
        List<String> entryIdList = new ArrayList<>();
        for (DynamicObject dyn : returnDyns) {
            DynamicObjectCollection entryDyns = dyn.getDynamicObjectCollection("materialentry");
            for (DynamicObject entryDyn : entryDyns) {
                entryIdList.add(entryDyn.getPkValue().toString());
            }
        }
        QFilter filter = new QFilter("srcentryid", "in", entryIdList);
        // A single delete call removes reconciliation rows for the whole batch rather than one
        // call per return.
        DeleteServiceHelper.delete("pur_checkrelation", new QFilter[]{filter});
        log.info("删除对账关系srcentryid:" + entryIdList);
    }

    /**
     * 删除销售退货单
     */
    private void deletTargetBill(DynamicObject[] dynamicObjects) {
        List<Long> billIds = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dyn : dynamicObjects) {
            // The cast assumes the primary keys are Long values; any other key type raises
            // ClassCastException.
            billIds.add((Long)dyn.getPkValue());
        }
        // The result maps target entity names to target bill ids; only the "scp_salreturn" entry
        // is used, and a missing or empty set skips all work.
        Map<String, HashSet<Long>> linkBills = BFTrackerServiceHelper.findTargetBills("scp_return", billIds.toArray(new Long[billIds.size()]));
        Set<Long> targetIdSet = linkBills.get("scp_salreturn");
        if (null != targetIdSet && targetIdSet.size() > 0) {
            OperateOption option = OperateOption.create();
            // The same option object is passed to both the unaudit and the delete call below.
            option.setVariableValue("isStrict", String.valueOf(false));
            option.setVariableValue("ishasright", String.valueOf(true));
            // 调用退货单反审核操作
            OperationResult unAuditResult = OperationServiceHelper.executeOperate("unaudit", "scp_salreturn", targetIdSet.toArray(), option);
            if(!unAuditResult.isSuccess()){
                log.error("反审核销售退货单失败：" + ExceptionUtil.getErrorInfoDetails(unAuditResult.getAllErrorOrValidateInfo()));
                throw new KDBizException(ExceptionUtil.getErrorInfoDetails(unAuditResult.getAllErrorOrValidateInfo()));
            }
            // 删除退货单操作
            OperationResult deleteResult = OperationServiceHelper.executeOperate("delete", "scp_salreturn", targetIdSet.toArray(), option);
            if(!deleteResult.isSuccess()){
                log.error("@@删除目标单销售退货失败："+ ExceptionUtil.getErrorInfoDetails(deleteResult.getAllErrorOrValidateInfo()));
                throw new KDBizException(ExceptionUtil.getErrorInfoDetails(deleteResult.getAllErrorOrValidateInfo()));
            }
            log.info("删除销售退货单：" + targetIdSet);
        }
    }
}
