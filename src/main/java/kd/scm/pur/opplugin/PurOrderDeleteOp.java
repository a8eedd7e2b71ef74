/*
 * Before purchase orders are deleted, gathers the mftorderentryid of every entry row on bills with
 * a CpOm business type. It then calls PurModuleListHelper.unAuditAndDeletePurModuleList once with
 * the whole list. A failure reported by that call throws KDBizException inside the delete
 * transaction, so the delete does not complete.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.util.BussinessTypeUtils;
import kd.scm.pur.business.PurModuleListHelper;

public final class PurOrderDeleteOp extends AbstractOperationServicePlugIn {

    private static final String PUR_ENTRYENTITY = "materialentry";
    private static Log log = LogFactory.getLog(PurOrderDeleteOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> filds = e.getFieldKeys();
        filds.add("businesstype");
        filds.add("materialentry.mftorderentryid");
        e.getFieldKeys().add("jointdatachannelid");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Holds ids from every qualifying bill, so the whole batch is sent in a single call.
        List<String> mftorderentryids = new ArrayList<>(8);
        for (DynamicObject obj : dataEntities) {
            DynamicObject businesstype = obj.getDynamicObject("businesstype");
            // Bills with no business type or another type are skipped.
            if (businesstype != null && BussinessTypeUtils.checkIsCpOmBussinessType(businesstype)) {
                DynamicObjectCollection materialentrys = obj.getDynamicObjectCollection(PUR_ENTRYENTITY);
                for (DynamicObject entry : materialentrys) {
                    String mftorderentryid = entry.getString("mftorderentryid");
                    // Null or empty ids are skipped; repeated ids are added again without
                    // deduplication.
                    if (mftorderentryid != null && !mftorderentryid.isEmpty()) {
                        mftorderentryids.add(mftorderentryid);
                    }
                }
            }
        }
        // No call is made when no qualifying row has an id.
        if (!CollectionUtils.isEmpty(mftorderentryids)) {
            log.info("开始调用供应商协同提供的删除委外清单接口");
            Map<String, Object> result = PurModuleListHelper.unAuditAndDeletePurModuleList(mftorderentryids);
            log.info("调用供应商协同提供的删除委外清单接口结果 --> " + result);
            boolean success = (Boolean) result.get("success");
            // The service's message is formatted into the localized error text.
            if (!success) {
                String msg = (String) result.get("message");
                throw new KDBizException(String.format(ResManager.loadKDString("调用供应商协同提供的删除委外清单接口失败：%s", "PurOrderDeleteOp_0", "scm-pur-opplugin"), msg));
            }
        }
    }
}
