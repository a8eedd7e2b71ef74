// Stand-in of the multi-system data-handle engine: it logs each manual scene it was asked to run.
package kd.scm.common.helper.multisystemjoint;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;

public class ScMultiDataHandleServiceHelper {

    public static void executeManualSceneHandle(String scene, List<DynamicObject> objs, Map<String, Object> param) {
        CallLog.add("executeManualSceneHandle " + scene + " " + pks(objs));
    }

    public static MultiDataHandleResult executeManualSceneHandle(String scene, List<DynamicObject> objs, String keyField,
                                                                 String channelField, Map<String, String> customParam) {
        CallLog.add("executeManualSceneHandle " + scene + " " + pks(objs) + " " + CallLog.json(customParam));
        return new MultiDataHandleResult();
    }

    private static List<Object> pks(List<DynamicObject> objs) {
        return objs.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
