// Host stand-in: the base of a convert plugin; the host sets the target entity type.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public abstract class AbstractConvertPlugIn {

    private DynamicObjectType tgtMainType;

    public void setTgtMainType(DynamicObjectType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public DynamicObjectType getTgtMainType() {
        return tgtMainType;
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
