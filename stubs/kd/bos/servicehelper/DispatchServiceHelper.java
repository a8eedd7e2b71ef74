// Host stand-in: a service of another application. It only logs the call and returns null.
package kd.bos.servicehelper;

import host.CallLog;

public class DispatchServiceHelper {

    public static Object invokeBizService(String app, String cloud, String service, String method, Object... params) {
        CallLog.add("invokeBizService " + app + "/" + cloud + " " + service + "." + method + " " + CallLog.json(params));
        return null;
    }
}
