// Host stand-in: the bills of a convert, by entity name.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {

    private final List<DynamicObject> bills;

    public ExtendedDataEntitySet(List<DynamicObject> bills) {
        this.bills = bills;
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> found = new ArrayList<>();
        for (DynamicObject bill : bills) {
            if (bill.getDataEntityType().getName().equals(entityKey)) {
                found.add(new ExtendedDataEntity(bill));
            }
        }
        return found.toArray(new ExtendedDataEntity[0]);
    }
}
