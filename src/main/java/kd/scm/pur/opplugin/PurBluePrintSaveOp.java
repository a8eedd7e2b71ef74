/*
 * After a shared blueprint save transaction completes, passes the saved entities to
 * PurBluePrintBizHelper.setGroupSort; any exception from that step is logged and swallowed, so the
 * save itself stays successful.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pur.common.blueprintshare.PurBluePrintBizHelper;

/**
 * @Description 蓝图共享保存操作插件
 */
public class PurBluePrintSaveOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PurBluePrintSaveOp.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        try {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            PurBluePrintBizHelper.setGroupSort(dynamicObjects);
        } catch (Exception exception) {
            // Concatenation logs only the exception's toString, not its stack trace.
            log.error("保存时设置分组排序信息失败：" + exception);
        }
    }
}
