package kd.scm.pur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据通道(scm_jointchannel)：self、eas、xkcloud、ierp
 */
public final class PurJointChannelHelper {

    private static final String JOINT_CHANNEL = "scm_jointchannel";

    private PurJointChannelHelper() {
    }

    /**
     * A bill's channel is the one its jointdatachannelid names, else the default channel. True
     * when any bill's channel number is the type.
     */
    public static boolean hasDefaultJointChannel(DynamicObject[] bills, String type) {
        DynamicObject[] defaults = BusinessDataServiceHelper.load(JOINT_CHANNEL, "number",
                new QFilter("isdefault", "=", true).toArray());
        for (DynamicObject bill : bills) {
            Object channelId = bill.get("jointdatachannelid");
            DynamicObject[] channels = channelId == null || "".equals(channelId) ? defaults
                    : BusinessDataServiceHelper.load(JOINT_CHANNEL, "number", new QFilter("id", "=", channelId).toArray());
            if (channels.length > 0 && type.equals(channels[0].getString("number"))) {
                return true;
            }
        }
        return false;
    }
}
