/*
 * After the unaudit transaction, it hands every invoice in the batch to
 * ScpWriteBackUtil.writeBackSrcBillInvoiceAmtAndQty with DEL_OP and UN_NEED_CLEAN_DATA. This
 * writes back the source bills' invoiced quantity and amount. onPreparePropertys loads the confirm
 * status and the entryentity1 quantity, amount and source-link fields for that call.
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.invoice.ScpWriteBackUtil;

/**
 * kd.scm.pur.opplugin.PurInvoiceUnAuditOp
 * 反审核后业务流程处理 反写源单已开票数量\金额
 *
 */
public class PurInvoiceUnAuditOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> filds = e.getFieldKeys();
		filds.add("cfmstatus");
		filds.add("entryentity1.qty1");
		filds.add("entryentity1.taxamount1");
		filds.add("entryentity1.actchecktaxamount");
		filds.add("entryentity1.poentryid1");
		filds.add("entryentity1.srcbilltype1");
		filds.add("entryentity1.srcentryid1");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		String operationKey = e.getOperationKey();
		DynamicObject[] invoiceObjects = e.getDataEntities();
		// Only the "unaudit" key triggers the write-back; any other operation key bound to this
		// plugin does nothing.
		switch (operationKey) {
		case "unaudit":
			ScpWriteBackUtil.writeBackSrcBillInvoiceAmtAndQty(Arrays.asList(invoiceObjects), ScpWriteBackUtil.DEL_OP,
					ScpWriteBackUtil.UN_NEED_CLEAN_DATA);
			break;
		default:
			break;
		}
	}

}
