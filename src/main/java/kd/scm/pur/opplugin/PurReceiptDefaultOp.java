/*
 * Default plugin for pur_receipt bills. Before the transaction it passes the bills to
 * PurReceiptUtil.handleBeforeExecute. After the transaction it sets modifier and business partner
 * on each bill, calls PurReceiptUtil.handleAfterExecute and updates auto-confirm status. Each
 * handler gets a flag that combines joint-channel checks with a goods business-type check made on
 * the first bill only.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.pur.business.PurInStockHelper;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurReceiptUtil;

/**pur_receipt 标准默认实现类 */

public class PurReceiptDefaultOp extends AbstractOperationServicePlugIn  {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Loads header, entry and link fields read by the handlers and the end step, including
		// supplier, creator and businesstype.
		e.getFieldKeys().add("billno");
		e.getFieldKeys().add("taxtype");
		e.getFieldKeys().add("id");	
		e.getFieldKeys().add("curr");
		e.getFieldKeys().add("supplier");
		e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("materialentry.*");
        e.getFieldKeys().add("isreturn");
        e.getFieldKeys().add("businesstype");
        e.getFieldKeys().add("replenishtype");
    	e.getFieldKeys().add("warehouse");
    	e.getFieldKeys().add("poentryid");
    	e.getFieldKeys().add("pobillid");
    	e.getFieldKeys().add("materialentry.linetype");
    	e.getFieldKeys().add("modifier");
    	e.getFieldKeys().add("creator");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		// This flag counts only "eas" and "xkcloud" channels, while the end flag also counts
		// "ierp". With just an "ierp" channel, the before handler gets false and the after handler
		// gets true.
		boolean flag = (PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas") || PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud")) && !MalNewOrderUtils.checkIsGoodsBizType(e.getDataEntities()[0].getDynamicObject("businesstype"));
		PurReceiptUtil.handleBeforeExecute(e.getDataEntities(), flag);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		for(DynamicObject dyn:e.getDataEntities()){
			// Modifier is overwritten with the creator, and bizpartner is derived from the bill's
			// supplier id.
			dyn.set("modifier", dyn.getDynamicObject("creator"));
			long supplierId=dyn.getLong("supplier_id");
			dyn.set("bizpartner", BizPartnerUtil.getBizPartnerBySupplier(supplierId));
		}
		boolean easConfig=PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"eas");
		boolean xkScmConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"xkcloud");
		boolean iERPConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"ierp");
		boolean flag = (easConfig || xkScmConfig || iERPConfig) && !MalNewOrderUtils.checkIsGoodsBizType(e.getDataEntities()[0].getDynamicObject("businesstype"));
		PurReceiptUtil.handleAfterExecute(e.getDataEntities(), flag);
		// Runs after handleAfterExecute for all bills, whatever the flag.
		PurInStockHelper.updateAutoConfirmStatus(e.getDataEntities());
	}



	
}
