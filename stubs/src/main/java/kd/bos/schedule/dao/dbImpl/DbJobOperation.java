// Stand-in for the host platform's DbJobOperation: job-table look-ups; the highest group id among the sch_job rows.
package kd.bos.schedule.dao.dbImpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * 作业表操作 (job table operations).
 */
public class DbJobOperation {

    /** 作业表中最大的分组号，无作业时为 0 (the highest sch_job.groupid, 0 when there is no job). */
    public static long getGroupMax() {
        long max = 0L;
        for (DynamicObject job : EntityStore.list("sch_job")) {
            max = Math.max(max, job.getLong("groupid"));
        }
        return max;
    }
}
