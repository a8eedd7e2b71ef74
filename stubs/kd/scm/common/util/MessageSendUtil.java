// Stand-in of the message server: it logs the message it was asked to send.
package kd.scm.common.util;

import java.util.Map;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;

public class MessageSendUtil {

    public static void send(DynamicObject bill, Map<String, String> extra) {
        CallLog.add("message " + bill.getDataEntityType() + " " + bill.getPkValue() + " " + CallLog.json(extra));
    }
}
