// Stand-in for the host platform's ScheduleManager: disables jobs and schedules by changing their rows in the store.
package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.EntityStore;

/**
 * 调度管理 (scheduler management).
 * disableJob sets sch_job.enable = "0"; disableSchedule sets sch_schedule.status = "0"
 * (the same value the module's raw SQL writes to T_SCH_SCHEDULE.fstatus). An unknown id changes nothing.
 */
public class ScheduleManager {

    private static final Log LOGGER = LogFactory.getLog(ScheduleManager.class);

    /** 禁用作业 (disables the sch_job row with this id). */
    public void disableJob(String jobId) {
        change("sch_job", jobId, "enable");
    }

    /** 禁用调度计划 (disables the sch_schedule row with this id). */
    public void disableSchedule(String scheduleId) {
        change("sch_schedule", scheduleId, "status");
    }

    private static void change(String entity, String id, String field) {
        DynamicObject row = id == null ? null : EntityStore.get(entity, id);
        if (row == null) {
            LOGGER.warn("{} {} not found, nothing disabled", entity, id);
            return;
        }
        row.set(field, "0");
        EntityStore.put(entity, row);
    }
}
