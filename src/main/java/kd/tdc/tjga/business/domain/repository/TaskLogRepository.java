/*
 * Decides whether a schedule's jobs already have task-log rows in sch_tasklog_details. isSchduled
 * checks the schedule's own job if it is set, and otherwise its entry rows. One row goes to
 * isJobScheduled; several are checked with one query whose results isAllTaskScheduled compares
 * with the row count.
 */
package kd.tdc.tjga.business.domain.repository;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 任务计划的执行详情仓库
 */
public class TaskLogRepository  {

    private final static Log LOGGER = LogFactory.getLog(TaskLogRepository.class);
    private static final HRBaseServiceHelper TASK_LOG_HELPER = new HRBaseServiceHelper("sch_tasklog_details");

    public static boolean isSchduled(DynamicObject schedule) {
        // A null schedule, a schedule with neither a job nor an entry collection, or an empty
        // entry collection all give false.
        if (null == schedule) {
            return false;
        }
        DynamicObject scheduleJob = schedule.getDynamicObject("job");
        if (null != scheduleJob) {
            return isJobScheduled(scheduleJob);
        }
        // 批量任务
        DynamicObjectCollection jobEntry = schedule.getDynamicObjectCollection("entryentity");
        if(jobEntry == null){
            return false;
        }
        int jobAmount = jobEntry.size();
        if (jobAmount == 1) {
            // A single entry row is checked as one job: the job of that row.
            return isJobScheduled(jobEntry.get(0).getDynamicObject("jobnumber"));
        } else if (jobAmount > 1) {
            List<Long> jobIds = new ArrayList<>(jobAmount);
            for (DynamicObject dynamicObject : jobEntry) {
                long jobId = dynamicObject.getLong("jobnumber.id");
                // Rows whose jobnumber id is 0 are not added to the filter.
                if (jobId != 0) {
                    jobIds.add(jobId);
                }
            }
            // 查询指定计划中任务
            QFilter jobFilter = new QFilter("job", "in", jobIds);
            // 查询指定计划中运行中或者已调度的任务

            QFilter statusFilter = new QFilter("status", "=", "BEGIN");
            // Here a log counts when its status is BEGIN or SCHEDULED, so running jobs also pass,
            // while isJobScheduled accepts only SCHEDULED.
            statusFilter.or(new QFilter("status", "=", "SCHEDULED"));
            DynamicObject[] taskJobs = TASK_LOG_HELPER.query("id,job,job.id",
                    new QFilter[]{jobFilter, statusFilter});
            return isAllTaskScheduled(jobAmount, taskJobs);
        } else {
            return false;
        }
    }

    /**
     * 检验所有任务是否已经被调度
     * @param jobAmount 任务总数
     * @param taskJobs 任务实例
     * @return 校验结果
     */
    public static boolean isAllTaskScheduled(int jobAmount, DynamicObject[] taskJobs) {
        // 先排除明显的情况
        if (taskJobs.length < jobAmount) {
            return false;
        }
        // Repeated logs for the same job collapse in the set, so the method compares only the
        // number of distinct job ids. Example: jobAmount 3 and logs for jobs 11, 11 and 12 pass
        // the length check, since 3 is not below 3, but give the set {11, 12} of size 2, so the
        // result is false.
        Set<Long> scheduledJobIds = Sets.newHashSetWithExpectedSize(jobAmount);
        for (DynamicObject taskJob : taskJobs) {
            scheduledJobIds.add(taskJob.getLong("job.id"));
        }
        return scheduledJobIds.size() == jobAmount;
    }

    /**
     * 判断是否此任务已经被调度
     *
     * @param scheduleJob 调度作业
     * @return 是否此任务已经被调度
     */
    private static boolean isJobScheduled(DynamicObject scheduleJob){
        // The job is matched by its primary key and only the SCHEDULED status counts; isExists
        // reports whether any such log row exists.
        QFilter jobFilter = new QFilter("job","=",scheduleJob.getPkValue());
        QFilter statusFilter = new QFilter("status", "=", "SCHEDULED");
        return TASK_LOG_HELPER.isExists(new QFilter[]{jobFilter,statusFilter});
    }

}
