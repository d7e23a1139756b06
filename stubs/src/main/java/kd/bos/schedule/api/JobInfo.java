// Stand-in for the host platform's JobInfo: a job as the scheduler dispatches it, built from a sch_job row plus dispatch settings.
package kd.bos.schedule.api;

import java.util.Map;

/**
 * 调度作业信息 (a job to dispatch).
 * Built by ScheduleService's job DAO from a sch_job row (see kd.bos.schedule.server.ScheduleService);
 * the dispatcher then sets schedule, message settings, group, type and shard; JobClient runs it.
 */
public class JobInfo {

    private final String id;

    private String appId;

    private final String taskClassName;

    private Map<String, Object> params;

    private final boolean runConcurrently;

    private final RouteMode routeMode;

    private final int retryTime;

    private String scheduleId;

    private ScheduleMsgInfo scheduleMsgInfo;

    private long groupId;

    private JobType jobType;

    private int executeTime;

    private boolean fromScheduler;

    private ShardingParam shardingParam;

    private int shareIndex;

    /**
     * @param id              作业编码 (job id)
     * @param appId           所属应用 (app number)
     * @param taskClassName   任务类全名 (class run by JobClient)
     * @param params          作业参数，可修改 (job params, a mutable map)
     * @param runConcurrently 是否允许并发 (may runs overlap)
     * @param routeMode       路由方式 (routing)
     * @param retryTime       重试次数 (retries)
     */
    public JobInfo(String id, String appId, String taskClassName, Map<String, Object> params, boolean runConcurrently,
            RouteMode routeMode, int retryTime) {
        this.id = id;
        this.appId = appId;
        this.taskClassName = taskClassName;
        this.params = params;
        this.runConcurrently = runConcurrently;
        this.routeMode = routeMode;
        this.retryTime = retryTime;
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTaskClassName() {
        return taskClassName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public boolean isRunConcurrently() {
        return runConcurrently;
    }

    public RouteMode getRouteMode() {
        return routeMode;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setScheduleMsgInfo(ScheduleMsgInfo scheduleMsgInfo) {
        this.scheduleMsgInfo = scheduleMsgInfo;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setExecuteTime(int executeTime) {
        this.executeTime = executeTime;
    }

    public void setFromScheduler(boolean fromScheduler) {
        this.fromScheduler = fromScheduler;
    }

    public ShardingParam getShardingParam() {
        return shardingParam;
    }

    public void setShardingParam(ShardingParam shardingParam) {
        this.shardingParam = shardingParam;
    }

    public int getShareIndex() {
        return shareIndex;
    }

    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }

    /** 日志用 (for the dispatcher's log line). */
    @Override
    public String toString() {
        return "JobInfo{id=" + id + ", appId=" + appId + ", taskClassName=" + taskClassName + ", routeMode=" + routeMode
                + ", scheduleId=" + scheduleId + ", groupId=" + groupId + ", jobType=" + jobType + ", executeTime="
                + executeTime + ", fromScheduler=" + fromScheduler + ", shareIndex=" + shareIndex + ", params=" + params
                + ", msgInfo=" + (scheduleMsgInfo != null) + "}";
    }
}
