// Stand-in of the multi-system data-handle engine: the answer of a manual scene.
package kd.scm.common.helper.multisystemjoint;

public class MultiDataHandleResult {

    public String getMessage() {
        return "";
    }
}
