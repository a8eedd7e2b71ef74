/*
 * Handles the audit operation for shared blueprint records. The audit date and auditor fields are
 * requested for loading, then stamped with the current time and user before the transaction runs.
 * After the transaction, the audited entities go to PurBluePrintBizHelper.setGroupSort. An
 * exception there is only logged, so it does not fail the audit.
 */
package kd.scm.pur.opplugin;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.pur.common.blueprintshare.PurBluePrintBizHelper;

/**
 * @Description 蓝图共享审核操作插件
 */
public class PurBluePrintAuditOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PurBluePrintAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Both stamped fields are added to the load list so they are present on the entities that
        // beforeExecuteOperationTransaction writes.
        List<String> fields = e.getFieldKeys();
        fields.add("auditdate");
        fields.add("auditor");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("auditdate", new Date(System.currentTimeMillis()));
            dynamicObject.set("auditor", UserServiceHelper.getCurrentUserId());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        try {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            PurBluePrintBizHelper.setGroupSort(dynamicObjects);
        } catch (Exception exception) {
            log.error("保存时设置分组排序信息失败：" + exception);
        }
    }

}
