// Stand-in for the host platform's HRBaseUtils: fills the create fields of a new object from the request context.
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseUtils {

    /** 设置创建人与创建时间 (creator = current user id of the thread's RequestContext, createtime = now). */
    public static void setCreateField(DynamicObject obj) {
        obj.set("creator", RequestContext.getOrCreate().getCurrUserId());
        obj.set("createtime", new Date());
    }
}
