/*
 * Handles the audit of receipt bills in two steps. Before the transaction, it copies goods and
 * goods description from the matching purchase order entries onto the receipt lines. After the
 * transaction, it runs the write-backs and sends one supplier message per bill. onPreparePropertys
 * loads the fields that saveGoodInfo, the write-backs and the messaging read. The goods copy
 * happens in beginOperationTransaction, so the copied values are already on the entries when
 * endOperationTransaction runs.
 */
package kd.scm.pur.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.MalOrderWriteBackUtil;
import kd.scm.common.util.ScmcUtil;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.pur.business.PurInStockHelper;
import kd.scm.pur.business.PurJointChannelHelper;

public class PurReceiptAuditOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PurReceiptAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // saveGoodInfo reads materialentry, poentryid, goods and goodsdesc from these keys, and
        // the end step reads isreturn and businesstype.
        e.getFieldKeys().add("qty");
        e.getFieldKeys().add("poentryid");
        e.getFieldKeys().add("pobillid");
        e.getFieldKeys().add("cfmstatus");
        e.getFieldKeys().add("isreturn");
        e.getFieldKeys().add("materialentry");
        e.getFieldKeys().add("goods");
        e.getFieldKeys().add("goods.number");
        e.getFieldKeys().add("goodsdesc");
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("warehouse");
        e.getFieldKeys().add("srcentryid");
        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("businesstype");
        e.getFieldKeys().add("materialentry.linetype");
        e.getFieldKeys().add("materialentry.taxamount");
        e.getFieldKeys().add("basicqty");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dyns = e.getDataEntities();
        // Runs inside the transaction's start, so later steps of the same audit see the goods
        // values copied from the orders.
        saveGoodInfo(dyns);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] objs = e.getDataEntities();
        // The write-back block runs when any one of three checks holds: a default joint channel of
        // type "self", a configuration reported by ApiConfigUtil.hasRepcConfig, or a goods
        // business type. The business type is taken from the first bill only and decides for the
        // whole batch.
        if(PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "self") || ApiConfigUtil.hasRepcConfig()
                || MalNewOrderUtils.checkIsGoodsBizType(objs[0].getDynamicObject("businesstype"))){
            log.info("###执行反写!");
        	if (objs != null && objs.length > 0) {
    			String entityKey = objs[0].getDataEntityType().getName();
    			// Only pur_receipt entities take the three write-back calls; any other entity type
    			// skips them but still gets a message below.
    			if ("pur_receipt".equals(entityKey)) {
    				// 更新自动确认状态
    				PurInStockHelper.updateAutoConfirmStatus(objs);
    				// Auto-confirm status is updated first, then the "audit" write-back runs, then
    				// the mall order write-back.
    				ScmcUtil.writeBackData(objs, "audit");
    				MalOrderWriteBackUtil.writeBackMalOrder(objs);
    			}
    		}
        }
        
        // Messaging runs for every bill whether or not the write-back condition above held.
        if(objs != null && objs.length > 0) {
        	for(DynamicObject dyn : objs) {
        		// A new option per bill carries isStrict set to "false" into the nested operation.
        		OperateOption option = OperateOption.create();
        		option.setVariableValue("isStrict", "false");
        		
        		// A return bill runs sendretmsgtosup on pur_receipt_return, and any other bill
        		// runs sendmsgtosup on pur_receipt. Each bill gets its own call with a one-element
        		// array.
        		if(dyn.getBoolean("isreturn")) {
        			OperationServiceHelper.executeOperate("sendretmsgtosup", "pur_receipt_return", new DynamicObject[]{dyn}, option);
        		}else {
        			OperationServiceHelper.executeOperate("sendmsgtosup", "pur_receipt", new DynamicObject[]{dyn}, option);
        		}
        	}
        }
    }

    /**
     * Collects the non-blank poentryid values of all receipt entries and queries pur_order rows
     * whose entry id is in that set and whose goods number is not null. It then copies goods and
     * goodsdesc onto the receipt entry mapped to each row. When two entries share a poentryid, the
     * map keeps only the later one, so entries A then B with poentryid 100 fill B and leave A
     * unchanged.
     */
    private void saveGoodInfo(DynamicObject[] dyns) {
        Set<String> poEntryIds = new HashSet<>(16);
        Map<String, DynamicObject> poEntryIdMap = new HashMap<>(16);
        for (DynamicObject dyn : dyns) {
            DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("materialentry");
            for (DynamicObject entry : entryCol) {
                String poEntryId = entry.getString("poentryid");
                if (StringUtils.isNotBlank(poEntryId)) {
                    poEntryIds.add(poEntryId);
                    poEntryIdMap.put(poEntryId, entry);
                }
            }
        }
        // With no linked entries the query is skipped, and the receipt lines keep their current
        // goods values.
        if (!poEntryIds.isEmpty()) {
            QFilter qFilter = new QFilter("materialentry.poentryid", "in", poEntryIds);
            qFilter.and("materialentry.goods.number", "is not null", null);
            // The aliases make each result row one order entry, read below by goods, goodsdesc and
            // poentryid.
            String selectFields = "id,billno,materialentry.goods goods,materialentry.goodsdesc goodsdesc,materialentry.poentryid poentryid";
            DynamicObjectCollection dyos = QueryServiceHelper.query("pur_order", selectFields, qFilter.toArray());
            if (dyos != null && !dyos.isEmpty()) {
                for (DynamicObject dyo : dyos) {
                    String poEntryId = dyo.getString("poentryid");
                    if (StringUtils.isNotBlank(poEntryId)) {
                        DynamicObject receive = poEntryIdMap.get(poEntryId);
                        if (receive != null) {
                            receive.set("goods", dyo.get("goods"));
                            receive.set("goodsdesc", dyo.get("goodsdesc"));
                        }

                    }
                }
            }
        }
    }
    

}
