// Host stand-in: the event before the operation's transaction; a plugin may cancel here.
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs extends OperationEventArgs {

    private boolean cancel;
    private String cancelMessage;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }

    /**
     * Wraps every bill of the event, unlike the platform, which returns only the bills that passed
     * validation.
     */
    public List<ExtendedDataEntity> getValidExtDataEntities() {
        List<ExtendedDataEntity> entities = new ArrayList<>();
        for (DynamicObject bill : getDataEntities()) {
            entities.add(new ExtendedDataEntity(bill));
        }
        return entities;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
