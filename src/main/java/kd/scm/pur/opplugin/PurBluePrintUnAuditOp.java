/*
 * On unaudit of shared blueprint records, after the transaction, lets PurBluePrintBizHelper
 * refresh version data for the affected records. It then clears the auditor and audit date, and
 * saves the helper's records and the unaudited ones in a single update. Errors are logged, not
 * rethrown.
 */
package kd.scm.pur.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.blueprintshare.PurBluePrintBizHelper;

/**
 * @Description 蓝图共享反审核操作插件
 */
public class PurBluePrintUnAuditOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PurBluePrintUnAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fields = e.getFieldKeys();
        fields.add("materiel.id");
        fields.add("createorg.id");
        fields.add("islatestversion");
        fields.add("auditor");
        fields.add("auditdate");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        try {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            // The helper's returned list is appended to below, so it must be a mutable list.
            List<DynamicObject> updateDynamicObjects = PurBluePrintBizHelper.refreshVersionAfterDeleteAndUnAudit(dynamicObjects);
            // 清空审核人、审核日期
            for(DynamicObject dynamicObject : dynamicObjects){
                dynamicObject.set("auditor", null);
                dynamicObject.set("auditdate", null);
                updateDynamicObjects.add(dynamicObject);
            }
            // The clearing happens after the transaction, so these changes reach the database
            // through this explicit update.
            SaveServiceHelper.update(updateDynamicObjects.toArray(new DynamicObject[0]));
        } catch (Exception exception) {
            log.error("反审核时刷新版本失败：" + exception);
        }
    }
}
