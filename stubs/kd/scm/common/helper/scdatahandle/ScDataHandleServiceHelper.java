// Stand-in of the SCM data-handle engine: it logs the scene and the bills it was asked to handle.
package kd.scm.common.helper.scdatahandle;

import java.util.Arrays;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;

public class ScDataHandleServiceHelper {

    public static void executeHandle(String scene, DynamicObject[] bills) {
        CallLog.add("executeHandle " + scene + " " + Arrays.toString(Arrays.stream(bills).map(DynamicObject::getPkValue).toArray()));
    }
}
