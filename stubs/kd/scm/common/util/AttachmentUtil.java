// SCM common library replacement: attachments are stored bos_attachment rows {entity, pk, panel, name}.
package kd.scm.common.util;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AttachmentUtil {

    /** Copies the attachments of one bill's panel to another bill's panel. */
    public static void copyAttachment(String srcEntity, Long srcPk, String srcPanel, String tgtEntity, Long tgtPk,
                                      String tgtPanel) {
        QFilter filter = new QFilter("entity", "=", srcEntity).and("pk", "=", srcPk).and("panel", "=", srcPanel);
        for (DynamicObject attachment : BusinessDataServiceHelper.load("bos_attachment", "*", filter.toArray())) {
            DynamicObject copy = (DynamicObject) new CloneUtils(false, true).clone(attachment);
            copy.set("entity", tgtEntity);
            copy.set("pk", tgtPk);
            copy.set("panel", tgtPanel);
            SaveServiceHelper.save(new DynamicObject[]{copy});
        }
    }
}
