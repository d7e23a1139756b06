// Stand-in for the host platform's ScheduleService: the scheduler's object factory; its job DAO builds JobInfo from sch_job rows.
package kd.bos.schedule.server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.RouteMode;

/**
 * 调度服务 (scheduler service): getInstance().getObjectFactory().getJobDao().get(jobId).
 * <p>
 * Job rows, entity "sch_job":
 * <ul>
 * <li>id: 作业编码, a text id that is not all digits (e.g. "37WF24A7LO=T"; the module casts it to String)</li>
 * <li>number, name: 编码、名称 (informational)</li>
 * <li>appid: 所属应用编码 (app number; blank means "bos")</li>
 * <li>taskclassname: 任务类全名 (class that JobClient runs)</li>
 * <li>params: 作业参数，JSON 对象文本 (job params as JSON object text, e.g. {"SHAREPARAMS":"[...]"})</li>
 * <li>runconcurrently: 是否允许并发 (boolean or "1"/"0")</li>
 * <li>routemode: RAMDOM | SHARDINGTASK | BROADCAST (blank means none set: null)</li>
 * <li>retrytime: 重试次数 (int); groupid: 分组号 (long, see DbJobOperation.getGroupMax)</li>
 * <li>enable: "1" 启用 / "0" 禁用 (set by ScheduleManager.disableJob)</li>
 * </ul>
 */
public class ScheduleService {

    private static final ScheduleService INSTANCE = new ScheduleService();

    private final ObjectFactory objectFactory = new ObjectFactory();

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    /** 调度对象工厂 (gives the DAOs). */
    public static class ObjectFactory {

        private final JobDao jobDao = new JobDao();

        public JobDao getJobDao() {
            return jobDao;
        }
    }

    /** 作业 DAO (reads sch_job rows). */
    public static class JobDao {

        /** 按作业编码取作业，无则 null (the job with this id, or null). */
        @SuppressWarnings("unchecked")
        public JobInfo get(String jobId) {
            DynamicObject row = jobId == null ? null : EntityStore.get("sch_job", jobId);
            if (row == null) {
                return null;
            }
            String paramsText = row.getString("params");
            Map<String, Object> params = new HashMap<>();
            if (paramsText != null && !paramsText.trim().isEmpty()) {
                params.putAll(JSON.parseObject(paramsText, Map.class));
            }
            String routeText = row.getString("routemode");
            RouteMode routeMode = routeText == null || routeText.trim().isEmpty() ? null
                    : RouteMode.valueOf(routeText.trim().toUpperCase(Locale.ROOT));
            return new JobInfo(String.valueOf(row.getPkValue()), row.getString("appid"), row.getString("taskclassname"),
                    params, row.getBoolean("runconcurrently"), routeMode, row.getInt("retrytime"));
        }
    }
}
