/*
 * Removes the pur_modulelist bills tied to given mftorderentryid values by unauditing and then
 * deleting them, and reports the outcome as a two-key map.
 */
package kd.scm.pur.business;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.ExceptionUtil;

/**
 * 模块化：委外清单(pur_modulelist)的维护
 */
public final class PurModuleListHelper {

    private static final String PUR_MODULELIST = "pur_modulelist";

    private PurModuleListHelper() {
    }

    /**
     * Unaudits, then deletes the module lists whose mftorderentryid is one of the ids. Returns
     * {"success": both succeeded, "message": their error details}.
     */
    public static Map<String, Object> unAuditAndDeletePurModuleList(List<String> mftorderentryids) {
        // Only ids are loaded; the primary keys of the matching bills become the targets of both
        // operations.
        Object[] pks = Arrays.stream(BusinessDataServiceHelper.load(PUR_MODULELIST, "id",
                new QFilter("mftorderentryid", "in", mftorderentryids).toArray()))
                .map(DynamicObject::getPkValue).toArray();
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE);
        result.put("message", "");
        // When no bill matches, no operation runs and the result is success with an empty message.
        if (pks.length == 0) {
            return result;
        }
        OperationResult unaudit = OperationServiceHelper.executeOperate("unaudit", PUR_MODULELIST, pks, OperateOption.create());
        // Delete runs only after unaudit succeeds; otherwise the failed unaudit result is reported
        // in its place, so its errors reach the message.
        OperationResult delete = unaudit.isSuccess()
                ? OperationServiceHelper.executeOperate("delete", PUR_MODULELIST, pks, OperateOption.create()) : unaudit;
        if (!delete.isSuccess()) {
            result.put("success", Boolean.FALSE);
            // The message holds the error details of whichever operation failed; on success it
            // stays empty.
            result.put("message", ExceptionUtil.getErrorInfoDetails(delete.getAllErrorOrValidateInfo()));
        }
        return result;
    }
}
