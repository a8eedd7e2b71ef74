/*
 * Rejects purchase orders whose srctype is blank, adding one localized error for each such bill.
 */
package kd.scm.pur.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 采购订单校验：来源类型不能为空
 */
public class PurOrderValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // Because of trim, a srctype made only of spaces counts as empty.
            if (dataEntity.getDataEntity().getString("srctype").trim().isEmpty()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("采购订单的来源类型不能为空。",
                        "PurOrderValidator_0", "scm-pur-opplugin"));
            }
        }
    }
}
