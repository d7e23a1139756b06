// Stand-in for the host platform's TaskInfo: one run of a job (a sch_tasklog_details row): its job and schedule.
package kd.bos.schedule.api;

/**
 * 任务实例 (one run of a job: the job id and the schedule id it ran for).
 */
public class TaskInfo {

    private final String jobId;

    private final String scheduleId;

    public TaskInfo(String jobId, String scheduleId) {
        this.jobId = jobId;
        this.scheduleId = scheduleId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
