/*
 * Sends the jobs of a schedule record to the job scheduler and offers helpers to check a job's
 * concurrency and to switch a schedule off. dispatch loads the schedule and takes one of two
 * paths. dispatchSerial guards with a distributed lock and the task log, while dispatchParallel
 * dispatches directly. Both end in dispatchLowConcurrent, which takes the jobs from the entry
 * table or from the single job field and sends each through dispatchJob. Custom params and
 * sharding params registered on an instance by job id before dispatch are merged into each job as
 * it is sent.
 */
package kd.tdc.tjga.business.task;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.entity.BOSRuntime;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ScheduleMsgInfo;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.dao.dbImpl.DbJobOperation;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tdc.tjga.business.domain.repository.ScheduleRepository;
import kd.tdc.tjga.business.domain.repository.TaskLogRepository;

/**
 * description: 调度器执行器
 */
public class ScheduleExecutor {

    private static final Log LOGGER = LogFactory.getLog(ScheduleExecutor.class);
    /**
     * Extra job params keyed by job id; dispatchJob adds them over the job's own params, so a key
     * present in both takes the value set here.
     */
    private Map<String, Map<String, Object>> jobCustomParams = new HashMap<>();//schedule-job-params
    /**
     * Extra sharding params keyed by job id; they are appended after those parsed from
     * SHAREPARAMS, and only for sharded jobs.
     */
    private Map<String, List<ShardingParam>> jobCustomShareParams = new HashMap<>();


    public void setJobCustomParams(String jobId, Map<String, Object> customParam) {
        jobCustomParams.put(jobId, customParam);
    }

    public Map<String, Object> getJobCustomParams(String jobId) {
        Map<String, Object> customParam = jobCustomParams.get(jobId);
        // Unknown job ids get an empty, unmodifiable map, so callers need no null check.
        return customParam == null ? Collections.emptyMap() : customParam;
    }

    public void setJobShareCustomParams(String jobId, List<ShardingParam> customShareParam) {
        jobCustomShareParams.put(jobId, customShareParam);
    }

    public List<ShardingParam> getJobCustomShareParams(String jobId) {
        List<ShardingParam> params = jobCustomShareParams.get(jobId);
        return params == null ? new ArrayList<>() : params;
    }

    /**
     * If the loaded schedule is null, both branches throw instead of dispatching.
     */
    public void dispatch(String scheduleId, boolean isSerial) {
        DynamicObject schedule = ScheduleRepository.getSchedule(scheduleId);
        LOGGER.info("scheduleId:{}, isSerial:{}", scheduleId, isSerial);
        if (isSerial) {
            dispatchSerial(schedule);
        } else {
            dispatchParallel(schedule);
        }
    }

    public void dispatchSerial(DynamicObject schedule) {
        if (null == schedule) {
            throw new RuntimeException("Schedule isn't exist");
        }

        String number = schedule.getString("number");
        LOGGER.info("Ready to schedule:{}. Thread:{}", number, Thread.currentThread().toString());


        // The lock is named by the schedule number, so only one caller at a time can check and
        // dispatch a given schedule; a caller that fails tryLock logs and returns without waiting.
        // Inside the lock, dispatch is skipped when TaskLogRepository.isSchduled returns true for
        // the schedule.
        DLock dlock = DLock.create(number);
        if (dlock.tryLock()) {
            try {
                if (!TaskLogRepository.isSchduled(schedule)) {
                    dispatchLowConcurrent(schedule);
                } else {
                    LOGGER.info("Schedule:{} is Scheduled. Thread:{}", number, Thread.currentThread().toString());
                }

            } finally {
                // Released in finally so an exception during dispatch does not leave the schedule
                // locked.
                dlock.close();
            }
        } else {
            LOGGER.info("Fail to lock, schedule.number:{}", number);
        }

    }

    /**
     * Takes no lock and does not consult the task log, so concurrent callers can each dispatch the
     * same schedule.
     */
    public void dispatchParallel(DynamicObject schedule) {
        if (null == schedule) {
            throw new RuntimeException("Schedule isn't exist");
        }

        String number = schedule.getString("number");
        LOGGER.info("Ready to schedule:{}. Thread:{}", number, Thread.currentThread().toString());

        dispatchLowConcurrent(schedule);

        LOGGER.info("Schedule:{} is Scheduled. Thread:{}", number, Thread.currentThread().toString());

    }


    /**
     * 调度作业
     */
    public void dispatchLowConcurrent(DynamicObject schedule) {
        DynamicObject scheduleJob = schedule.getDynamicObject("job");
        DynamicObjectCollection jobEntry = schedule.getDynamicObjectCollection("entryentity");
        String scheduleId = schedule.getPkValue().toString();
        ScheduleMsgInfo scheduleMsgInfo = buildScheduleMsgInfo(schedule);
        StringBuilder errMsgBuilder = new StringBuilder();


        /* 新版本  */
        if (jobEntry != null && jobEntry.size() > 0) {
            LOGGER.info("new version");
            dispatchJobEntry(jobEntry, scheduleId, scheduleMsgInfo, errMsgBuilder);

        } else {/* 老版本 */
            if (scheduleJob == null) {
                throw new RuntimeException(MessageFormat.format("No schedule job in {0}", schedule.getString("number")));
            }
            LOGGER.info("old version");
            JobInfo jobInfo = ScheduleService.getInstance().getObjectFactory().getJobDao().get(String.valueOf(scheduleJob.getPkValue()));
            dispatchJob(scheduleId, scheduleMsgInfo, jobInfo);
        }

        // Missing-app messages from the entry rows are gathered and logged once, after all rows
        // have been tried.
        if (StringUtils.isNotBlank(errMsgBuilder.toString())) {
            LOGGER.error(errMsgBuilder.toString());
        }
    }

    private void dispatchJobEntry(DynamicObjectCollection jobEntry, String scheduleId, ScheduleMsgInfo scheduleMsgInfo, StringBuilder errMsgBuilder) {
        for (DynamicObject dynamicObject : jobEntry) {
            DynamicObject job = dynamicObject.getDynamicObject("jobnumber");
            if (job == null) {
                continue;
            }
            String jobId = (String) job.getPkValue();

            JobInfo jobInfo = ScheduleService.getInstance().getObjectFactory().getJobDao().get(jobId);
            String appId = jobInfo.getAppId();
            // An unknown app is only recorded here; dispatchJob repeats the check and skips that
            // job itself.
            if (!isExistAppNum(appId)) {
                errMsgBuilder.append(MessageFormat.format("app {0} isn't exist", appId));
            }
            dispatchJob(scheduleId, scheduleMsgInfo, jobInfo);
        }
    }

    private void dispatchJob(String scheduleId, ScheduleMsgInfo scheduleMsgInfo, JobInfo jobInfo) {
        jobInfo.setScheduleId(scheduleId);
        jobInfo.setScheduleMsgInfo(scheduleMsgInfo);
        dispatchJob(jobInfo);
    }

    /**
     * Copies the notification settings from the schedule; an unset principal or receiver is sent
     * as 0.
     */
    private ScheduleMsgInfo buildScheduleMsgInfo(DynamicObject schedule) {
        ScheduleMsgInfo msgInfo = new ScheduleMsgInfo();
        Object schprincipal = schedule.get("schprincipal");
        if (schprincipal == null) {
            msgInfo.setSchPrincipal(0L);
        } else {
            DynamicObject schp = (DynamicObject) schprincipal;
            msgInfo.setSchPrincipal((Long) schp.getPkValue());
        }
        Object msgreceiver = schedule.get("msgreceiver");
        if (msgreceiver == null) {
            msgInfo.setMsgreceiver(0L);
        } else {
            DynamicObject msgr = (DynamicObject) msgreceiver;
            msgInfo.setMsgreceiver((Long) msgr.getPkValue());
        }
        msgInfo.setFailNotify(schedule.getBoolean("sfailnotify"));
        msgInfo.setSuccessNotify(schedule.getBoolean("ssuccessnotify"));
        msgInfo.setNotifyType(schedule.getString("snotifytype"));
        msgInfo.setMsgContent(schedule.getString("smsgcontent"));

        msgInfo.setTimeOut(schedule.getBoolean("stimeout"));
        return msgInfo;
    }

    private void dispatchJob(JobInfo jobInfo) {
        // A job without an app is treated as a platform job; app ids that BOSRuntime reports as
        // platform apps are then set to "bos" as well.
        if (StringUtils.isBlank(jobInfo.getAppId())) {
            jobInfo.setAppId("bos");
        }
        String appId = jobInfo.getAppId();
        if (!isExistAppNum(appId)) {
            LOGGER.error(MessageFormat.format("app {0} isn't exist", appId));
            return;
        }
        if (StringUtils.equalsIgnoreCase("bos", appId) || BOSRuntime.isBOSApp(appId)) {
            jobInfo.setAppId("bos");
        }

        long groupId = 0L;
        jobInfo.setGroupId(groupId);
        jobInfo.setJobType(JobType.BIZ);

        // One execution, unless sharding below resets it to the number of shards.
        jobInfo.setExecuteTime(1);
        // Jobs that retry or are not routed at random (a job without a route mode included) get a
        // group id from the highest group in the job table; other jobs keep group 0.
        if (jobInfo.getRetryTime() > 0 || jobInfo.getRouteMode() != RouteMode.RAMDOM) {
            groupId = DbJobOperation.getGroupMax();
            jobInfo.setGroupId(groupId);
        }


        // The map from getJobCustomParams becomes the job's params when the job has none, so it
        // may be the unmodifiable empty map.
        if (jobInfo.getParams() == null) {
            jobInfo.setParams(getJobCustomParams(jobInfo.getId()));
        } else {
            jobInfo.getParams().putAll(getJobCustomParams(jobInfo.getId()));
        }

        jobInfo.setFromScheduler(true);
        //分片调度
        if (jobInfo.getRouteMode() == null || jobInfo.getRouteMode() != RouteMode.SHARDINGTASK) {
            LOGGER.info("DispatchJob:{}", jobInfo);
            JobClient.dispatchToMaster(jobInfo);
            return;
        }
        Map<String, Object> params = jobInfo.getParams();
        if (params == null || params.size() <= 0) {
            LOGGER.info("DispatchJob:{}", jobInfo);
            JobClient.dispatchToMaster(jobInfo);
            return;
        }
        Object shareParams = params.get("SHAREPARAMS");
        if (shareParams == null) {
            return;
        }
        List<ShardingParam> shareParamList = new ArrayList<>();

        // SHAREPARAMS is first read as a JSON array of ShardingParam; if that fails it is read as
        // a JSON object whose entries each become one param, e.g. {"a":"1","b":"2"} gives two
        // shards. If the second parse also fails, its exception reaches the caller.
        try {
            shareParamList = JSON.parseArray((String) shareParams, ShardingParam.class);
        } catch (Exception e) {
            HashMap<String, String> shareParamMap = JSON.parseObject((String) shareParams, HashMap.class);
            for (Map.Entry<String, String> paramEntry : shareParamMap.entrySet()) {
                shareParamList.add(new ShardingParam(paramEntry.getKey(), paramEntry.getValue()));
            }
        }


        shareParamList.addAll(getJobCustomShareParams(jobInfo.getId()));
        int index = 0;

        // Each shard is sent with a 1-based index and the total count as its execute time, so
        // three params go out as indexes 1, 2 and 3, each with execute time 3; the same JobInfo is
        // updated before each send.
        for (ShardingParam shardingParam : shareParamList) {
            index++;
            jobInfo.setShardingParam(shardingParam);
            jobInfo.setShareIndex(index);
            jobInfo.setExecuteTime(shareParamList.size());
            JobClient.dispatch(jobInfo);
        }
        LOGGER.info("DispatchJob:{}", jobInfo);
    }

    /**
     * "bos", in any letter case, always counts as existing; other app numbers are looked up by
     * number among the cached bos_devportal_bizapp records.
     */
    private static boolean isExistAppNum(String appNum) {
        if (StringUtils.equalsIgnoreCase("bos", appNum)) {
            return true;
        }
        return !BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", new QFilter[]{
                new QFilter("number", "=", appNum)
        }).isEmpty();
    }

    /**
     * A job that cannot be found, or that may not run concurrently, counts as serial.
     */
    public static boolean isSerialWithJobTask(String jobTaskId) {
        JobInfo jobInfo = ScheduleService.getInstance().getObjectFactory().getJobDao().get(jobTaskId);
        if (jobInfo == null || !jobInfo.isRunConcurrently()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the status of the schedule with the given number to 0 in T_SCH_SCHEDULE on the sys
     * route; NominationOrgUpgradeTask calls this to switch itself off.
     */
    public static void disableTask(String taskNumber) {
        DBRoute dbRoute = new DBRoute("sys");
        String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = ? ";
        HRDBUtil.execute(dbRoute, sql, new String[]{taskNumber});
    }

}
