/*
 * Before a purchase request transaction, fills in the bills through PurRequestSaveUtil when an
 * "eas", "xkcloud" or "ierp" default joint channel is present. The steps run in order: head
 * properties, plain maps of heads and entries, beforeAddEntity, then afterAddEntity. Without any
 * of these channels the method changes nothing.
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.isc.util.PurRequestSaveUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pur.business.PurJointChannelHelper;

public class PurRequestDefaultOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // All header and entry fields are loaded because each bill and entry is turned into a full
        // plain map for the helper.
        e.getFieldKeys().add("*");
        e.getFieldKeys().add("materialentry.*");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        boolean easConfig=PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"eas");
        boolean xkScmConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"xkcloud");
        boolean iERPConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(),"ierp");
        
        boolean flag = easConfig || xkScmConfig || iERPConfig;
        if(flag) {
        	DynamicObject[] dyns = e.getDataEntities();
        	PurRequestSaveUtil helper = new PurRequestSaveUtil();
    		//headSaveAutoFill
    		for(DynamicObject dyn:dyns) {
    			helper.setHeadSpecialProperties(dyn);
    			// Modifier is overwritten with the creator on each bill.
    			dyn.set("modifier", dyn.getDynamicObject("creator"));
    		}
    		// The capacity covers the bill count under the default 0.75 load factor; for example,
    		// 3 bills give 4.
    		Map<String, Map<String, Object>> headDataMap = new HashMap<String, Map<String, Object>>((int)(dyns.length/0.75));
    		Map<String, Map<String, Object>> entryDataMap = new HashMap<String, Map<String, Object>>();
    		DynamicObjectCollection entryCol = null;
    		for(DynamicObject dyn : dyns) {
    			// Head maps are keyed by the lower-cased billno, so two bill numbers that differ
    			// only in case share a key and the later bill wins.
    			String number=dyn.getString("billno").toLowerCase();
    			headDataMap.put(number, DynamicObjectUtil.plainObject2Map(dyn));
    			entryCol = dyn.getDynamicObjectCollection("materialentry");
    			for(DynamicObject entry:entryCol){
    				// Entry maps are keyed by the lower-cased billno, an underscore and the entry
    				// seq; for example, PO-001 with seq 2 gives po-001_2.
    				entryDataMap.put(number+"_"+entry.get("seq"), DynamicObjectUtil.plainObject2Map(entry));
    			}
    		}
    		// beforeAddEntity runs ahead of afterAddEntity on the same bill list and maps.
    		helper.beforeAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
    		helper.afterAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
        }
    }

    
}
