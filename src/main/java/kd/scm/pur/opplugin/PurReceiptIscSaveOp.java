/*
 * After a receipt save transaction, sends a supplier message for every saved bill. Return bills
 * are reloaded as pur_receipt_return with their header and materialentry fields and sent through
 * sendretmsgtosup. All other bills go through sendmsgtosup on pur_receipt. Each send runs as its
 * own operation with isStrict set to "false".
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

public class PurReceiptIscSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		DynamicObject[] dyns = e.getDataEntities();
		if (dyns == null || dyns.length == 0) {
			return;
		}
		
		OperateOption option = OperateOption.create();
		option.setVariableValue("isStrict", "false");
		
		// Collects the ids of return bills only. For bills 1, 2 and 3 where only 2 is a return,
		// this gives [2], so there is one load and one return message.
		List<Long> returnIds = Arrays.stream(dyns).filter(dyn -> dyn.getBoolean("isreturn")).mapToLong(dyn -> dyn.getLong("id")).boxed().collect(Collectors.toList());
		if(returnIds != null && returnIds.size() > 0) {
			String selectFields = DynamicObjectUtil.getSelectfields("pur_receipt_return", false);
			selectFields = DynamicObjectUtil.getEntrySelectfields(selectFields, "pur_receipt_return", "materialentry", false);
			// Loading by id under pur_receipt_return gives the return message operation a bill of
			// that entity type, carrying the fields selected above.
			DynamicObject[] receiptRetDyns = BusinessDataServiceHelper.load("pur_receipt_return", selectFields, new QFilter[] {new QFilter("id", "in", returnIds)});
			for(DynamicObject dyn : receiptRetDyns) {
				OperationServiceHelper.executeOperate("sendretmsgtosup", "pur_receipt_return", new DynamicObject[]{dyn}, option);
			}
		}
		
		for(DynamicObject dyn : dyns) {
			//退货的入库单已在上面推送,此处不再进行推送
			if(dyn.getBoolean("isreturn")) {
        		continue;
        	}
			OperationServiceHelper.executeOperate("sendmsgtosup", "pur_receipt", new DynamicObject[]{dyn}, option);
		}
	}

}
