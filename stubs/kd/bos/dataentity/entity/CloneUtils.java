// Host stand-in: deep copy of a bill; with clearPk the copy and its rows lose their ids.
package kd.bos.dataentity.entity;

public class CloneUtils {

    private final boolean clearPk;

    public CloneUtils(boolean onlyDbProperty, boolean clearPk) {
        this.clearPk = clearPk;
    }

    public Object clone(DynamicObject obj) {
        return obj.copy(clearPk);
    }
}
