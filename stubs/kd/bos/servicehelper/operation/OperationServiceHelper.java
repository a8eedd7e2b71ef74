// Host stand-in: the operation pipeline. It calls the plugins' events around the host's own work
// on the in-memory database, and rolls the database back when the transaction fails.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.CallLog;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationServiceHelper {

    /** An operation of the host alone, as a plugin calls one on other bills. */
    public static OperationResult executeOperate(String opKey, String entity, Object[] billsOrPks, OperateOption option) {
        return executeOperate(opKey, entity, billsOrPks, option, new AbstractOperationServicePlugIn[0]);
    }

    /** Runs an operation on bills or stored pks, with these plugins registered on it. */
    public static OperationResult executeOperate(String opKey, String entity, Object[] billsOrPks, OperateOption option,
                                                 AbstractOperationServicePlugIn... plugins) {
        OperationResult result = new OperationResult();
        List<DynamicObject> bills = new ArrayList<>();
        List<Object> pks = new ArrayList<>();
        for (Object billOrPk : billsOrPks) {
            DynamicObject bill = billOrPk instanceof DynamicObject ? (DynamicObject) billOrPk : DB.get(entity, billOrPk);
            if (bill != null && ("save".equals(opKey) || "submit".equals(opKey))) {
                DB.assignIds(bill);
            }
            pks.add(bill == null ? billOrPk : bill.getPkValue());
            if (bill == null) {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(billOrPk, "数据不存在：" + billOrPk));
            } else {
                bills.add(bill);
            }
        }
        CallLog.add("executeOperate " + opKey + " " + entity + " " + pks);
        OperateOption opOption = option == null ? OperateOption.create() : option;
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.setOption(opOption);
            plugin.setOperationResult(result);
        }
        try {
            run(opKey, entity, bills, plugins, result);
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private static void run(String opKey, String entity, List<DynamicObject> bills,
                            AbstractOperationServicePlugIn[] plugins, OperationResult result) {
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.initialize(new InitOperationArgs(opKey, bills.toArray(new DynamicObject[0])));
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs(new ArrayList<>());
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        if ("unaudit".equals(opKey)) {
            addValidators.addValidator(new AuditedValidator());
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepare);
            plugin.onAddValidators(addValidators);
        }
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.setDataEntities(bills.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, String> error : validator.getErrors().entrySet()) {
                DynamicObject bill = error.getKey().getDataEntity();
                bills.remove(bill);
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(bill.getPkValue(), error.getValue()));
            }
        }
        if (bills.isEmpty()) {
            result.setSuccess(false);
            return;
        }
        DynamicObject[] dataEntities = bills.toArray(new DynamicObject[0]);
        BeforeOperationArgs before = new BeforeOperationArgs(opKey, dataEntities);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beforeExecuteOperationTransaction(before);
            if (before.isCancel()) {
                result.setSuccess(false);
                result.setMessage(before.getCancelMessage());
                return;
            }
        }
        Map<String, Map<String, DynamicObject>> snapshot = DB.snapshot();
        try {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(opKey, dataEntities);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beginOperationTransaction(begin);
            }
            if (begin.isCancelOperation()) {
                DB.restore(snapshot);
                return;
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(opKey, dataEntities);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.endOperationTransaction(end);
            }
            // The host's own database writes run here, after every endOperationTransaction
            // handler. In the host, those writes run between beginOperationTransaction and
            // endOperationTransaction, so an endOperationTransaction handler there already sees
            // the stored result.
            ownWork(opKey, entity, dataEntities);
        } catch (RuntimeException e) {
            DB.restore(snapshot);
            throw e;
        }
        AfterOperationArgs after = new AfterOperationArgs(opKey, dataEntities);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(after);
        }
        Arrays.stream(dataEntities).forEach(bill -> result.getSuccessPkIds().add(bill.getPkValue()));
    }

    /** The host's own work: save stores, submit/audit/unaudit set billstatus and store, delete removes. */
    private static void ownWork(String opKey, String entity, DynamicObject[] bills) {
        String status = "submit".equals(opKey) ? "B" : "audit".equals(opKey) ? "C" : "unaudit".equals(opKey) ? "A" : null;
        for (DynamicObject bill : bills) {
            if ("delete".equals(opKey)) {
                DB.remove(entity, bill.getPkValue());
                continue;
            }
            if (status != null) {
                bill.set("billstatus", status);
            }
            if (status != null || "save".equals(opKey)) {
                DB.store(bill);
            }
        }
    }

    /** The host's rule for unaudit: only an audited bill can be unaudited. */
    private static class AuditedValidator extends AbstractValidator {
        @Override
        public void validate() {
            for (ExtendedDataEntity bill : getDataEntities()) {
                if (!"C".equals(bill.getDataEntity().getString("billstatus"))) {
                    addErrorMessage(bill, "单据不是已审核状态，不能反审核。");
                }
            }
        }
    }
}
