// Host stand-in: an event of the operation pipeline.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class InitOperationArgs extends OperationEventArgs {

    public InitOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
