/*
 * After a receipt delete transaction, reverses the bills' effects on their source data when one of
 * three conditions holds: a "self" default joint channel, a configuration reported by
 * ApiConfigUtil.hasRepcConfig, or a goods business type on the first bill. It first writes back
 * with the "delete" action. It then passes the linked purchase order entry ids and the bill
 * numbers to a partial-rejection write-back. Finally it runs a manual scene handle for order line
 * logistics status.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.helper.multisystemjoint.ScMultiDataHandleServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.ScmcUtil;
import kd.scm.common.util.WriteBackUtil;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.pur.business.PurJointChannelHelper;

public class PurReceiptDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the entry links (pobillno, poentryid, pobillid) and quantities that the
        // write-backs read.
        e.getFieldKeys().add("materialentry.pobillno");
        e.getFieldKeys().add("materialentry.qty");
        e.getFieldKeys().add("materialentry.poentryid");
        e.getFieldKeys().add("materialentry.pobillid");
        e.getFieldKeys().add("isreturn");
        e.getFieldKeys().add("materialentry");
        e.getFieldKeys().add("replenishtype");
        e.getFieldKeys().add("materialentry.poentryid");
        e.getFieldKeys().add("materialentry.pobillid");
        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("srcentryid");
        e.getFieldKeys().add("businesstype");
    	e.getFieldKeys().add("warehouse");
    	e.getFieldKeys().add("basicqty");
    	e.getFieldKeys().add("materialentry.linetype");	
    	e.getFieldKeys().add("materialentry.taxamount");  
    	e.getFieldKeys().add("jointdatachannelid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dyns=e.getDataEntities();
        // The length check keeps dyns[0] from being read on an empty array; with no bills, only
        // the first two conditions can open the block.
        if(PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "self") || ApiConfigUtil.hasRepcConfig()
        		|| (dyns.length > 0 && MalNewOrderUtils.checkIsGoodsBizType(dyns[0].getDynamicObject("businesstype")))) {
            ScmcUtil.writeBackData(dyns, "delete");
            // ScmcUtil.writeBackData has already been called, even for an empty array, before this
            // return.
            if (dyns.length == 0) {
                return;
            }
            ArrayList<Object> poEntryIdList = new ArrayList<>();
            ArrayList<String> inOrRevList = new ArrayList<>();
            for (DynamicObject obj : dyns) {
                DynamicObjectCollection cols = obj.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : cols) {
                    // Entries without a poentryid are left out, while each bill's number is added
                    // once even if none of its entries has a link.
                    Object poEntryId = entry.get("poentryid");
                    if (null != poEntryId) {
                        poEntryIdList.add(poEntryId);
                    }
                }
                inOrRevList.add(obj.getString("billno"));
            }
            // The same poentryid list goes in as both the first and the second argument.
            WriteBackUtil.partRejWriteBack(poEntryIdList, poEntryIdList, null, inOrRevList, "delete");
            //采购订单行物流信息维护
    		ScMultiDataHandleServiceHelper.executeManualSceneHandle("manualorderlogisticstatus", Arrays.asList(dyns), new HashMap(8));
        }
    }
}
