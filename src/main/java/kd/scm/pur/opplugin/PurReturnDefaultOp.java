/*
 * Default plugin for purchase return bills. Before the transaction, it first runs an in-stock
 * update per bill. It then calls PurReturnUtil.handleBeforeExecute with a flag for "eas" or
 * "xkcloud" channels. When an "ierp" channel is present, it also changes the status of the
 * purchase orders linked by entry poentryid. After the transaction it calls
 * PurReturnUtil.handleAfterExecute with a flag covering all three channel types.
 */
package kd.scm.pur.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.pur.business.PurInStockHelper;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurOrderStatusUtil;
import kd.scm.pur.opplugin.util.PurReturnUtil;

/**采购退货单 标准默认实现类 */

public class PurReturnDefaultOp extends AbstractOperationServicePlugIn {

	private final Boolean scconsistencyservice;
	
	public PurReturnDefaultOp()
	{
		scconsistencyservice = ParamConfigUtil.getCacheBooleanParamConfig("scconsistencyservice");
	}
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // All header and entry fields are loaded for the handlers.
        e.getFieldKeys().add("*");
        e.getFieldKeys().add("materialentry.*");
    }

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		//判断采购相关的单据(退货前判断)
		for (DynamicObject bill : e.getDataEntities()) {
			// Runs per bill id before either handler, so the in-stock update comes ahead of the
			// return logic.
			PurInStockHelper.tryExecuteInStockUpdate(bill.getString("id"));
		}
        PurReturnUtil.handleBeforeExecute(e.getDataEntities(),
        		PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"eas")
        		|| PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"xkcloud"));
        boolean iERPConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"ierp");
        handleBeforeExecute(e.getDataEntities(),iERPConfig);
        
	}
    /**
     * Gathers the poentryid of every entry of every bill into a set, so an order entry shared by
     * several return lines appears once. It then loads the orders for those ids and changes their
     * status; with erpFlag false nothing happens.
     */
    private void handleBeforeExecute(DynamicObject[] dyns,boolean erpFlag) {
    	if(erpFlag) {//修改订单状态
    		Set<String> poEntryIds = new HashSet<String>(16);
    		DynamicObjectCollection entryCol = null;
    		for (DynamicObject dyn : dyns) {
            	entryCol = dyn.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : entryCol) {
                	poEntryIds.add(entry.getString("poentryid"));
                }
            }
			 DynamicObject[] poOrders =
			 PurOrderStatusUtil.getPurOrders(poEntryIds);
			 PurOrderStatusUtil.changePurOrderStatus(poOrders);
    	}
    }
	
	
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        boolean easConfig=PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"eas");
        boolean xkScmConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"xkcloud");
        boolean iERPConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"ierp");
        
        boolean flag = easConfig || xkScmConfig || iERPConfig;
        // Unlike the before step, this flag also counts the "ierp" channel.
        PurReturnUtil.handleAfterExecute(e.getDataEntities(),flag);
    }

    
}
