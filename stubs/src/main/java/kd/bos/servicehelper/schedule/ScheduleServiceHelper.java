// Stand-in for the host platform's ScheduleServiceHelper: looks up a run of a job (a sch_tasklog_details row written by JobClient).
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.TaskInfo;

/**
 * 调度服务助手 (scheduler helper).
 */
public class ScheduleServiceHelper {

    /** 按任务实例编码取任务：作业与调度计划，无则 null (the run's job and schedule, or null). */
    public static TaskInfo queryTask(String taskId) {
        DynamicObject row = taskId == null ? null : EntityStore.get("sch_tasklog_details", taskId);
        if (row == null) {
            return null;
        }
        return new TaskInfo(row.getString("job"), row.getString("schedule"));
    }
}
