// Example host: plays the platform's part and no more. Loads a JSON data file into the store, runs a scheduled
// task class through the scheduler stand-in (as a dispatched job) or delivers a workflow-activity message to
// ActivityConsumer (as the message queue does), waits for the work handed to thread pools, saves the store back
// and prints what changed.
package kd.tdc.tjga.example;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.threads.ThreadPools;
import kd.tdc.tjga.business.actv.ActivityConsumer;

/**
 * 示例宿主 (example host).
 * <pre>
 * ExampleHost &lt;data.json&gt; task &lt;task class&gt; [key=value ...]
 * ExampleHost &lt;data.json&gt; message &lt;message JSON&gt;
 * </pre>
 * The current user is the system property tjga.user (default 1).
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        // Both modes need a third argument (the task class or the message JSON). Usage errors exit
        // with status 2.
        if (args.length < 3) {
            System.err.println("usage: ExampleHost <data.json> task <task class> [key=value ...] | message <message JSON>");
            System.exit(2);
        }
        Path data = Paths.get(args[0]);
        EntityStore.load(data);
        // The user is set before any task or message runs, so the run's work is done as this user.
        RequestContext.getOrCreate().setCurrUserId(Long.getLong("tjga.user", 1L));
        // The snapshot is taken after loading and before the run, so printChanges shows only what
        // the run changed.
        JSONObject before = JSON.parseObject(EntityStore.toJson());
        if ("task".equals(args[1])) {
            runTask(args);
        } else if ("message".equals(args[1])) {
            deliver(args[2]);
        } else {
            System.err.println("unknown mode: " + args[1]);
            System.exit(2);
        }
        // Work handed to thread pools must finish before saving, or its writes would be missing
        // from the saved file.
        ThreadPools.awaitIdle();
        EntityStore.save(data);
        printChanges(before, JSON.parseObject(EntityStore.toJson()));
    }

    /**
     * 按调度方式运行任务：经 JobClient 派发，作业取数据文件中该任务类的 sch_job 行及其调度计划，key=value 为作业参数
     * (runs the task class as a dispatched job: the sch_job row of that class, when there is one, with its schedule;
     * key=value args are job params; prints the run's status and message).
     */
    static void runTask(String[] args) {
        String taskClass = args[2];
        DynamicObject jobRow = EntityStore.list("sch_job").stream()
                .filter(row -> taskClass.equals(row.getString("taskclassname"))).findFirst().orElse(null);
        // Without a sch_job row for the class, a job is built here with empty params and no
        // schedule. Otherwise the job dao loads it by the row's pk.
        JobInfo job = jobRow == null ? new JobInfo(taskClass, null, taskClass, new HashMap<>(), false, RouteMode.RAMDOM, 0)
                : ScheduleService.getInstance().getObjectFactory().getJobDao().get(String.valueOf(jobRow.getPkValue()));
        for (int i = 3; i < args.length; i++) {
            // The split limit of 2 keeps any later "=" in the value, so "a=b=c" gives key a and
            // value "b=c". A pair without "=" gets an empty value, and a repeated key keeps the
            // last value.
            String[] pair = args[i].split("=", 2);
            job.getParams().put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // A schedule matches by its job field or by a jobnumber in its entry rows. Only the first
        // match is used.
        QFilter ofJob = new QFilter("job", QCP.equals, job.getId()).or(new QFilter("entryentity.jobnumber", QCP.equals, job.getId()));
        EntityStore.list("sch_schedule").stream().filter(ofJob::match).findFirst()
                .ifPresent(schedule -> job.setScheduleId(String.valueOf(schedule.getPkValue())));
        // The count taken before dispatch is the index of the run row that this dispatch appends.
        int runs = EntityStore.list("sch_tasklog_details").size();
        JobClient.dispatch(job);
        // If dispatch added no run row, this get throws IndexOutOfBoundsException.
        DynamicObject run = EntityStore.list("sch_tasklog_details").get(runs);
        String message = run.getString("message");
        System.out.println("task " + taskClass + " " + run.getString("status") + (message == null ? "" : ": " + message));
    }

    /** 按消息队列方式投递工作流活动消息 (delivers a workflow-activity message as the queue does). */
    static void deliver(String message) {
        MessageAcker acker = new MessageAcker() {
            @Override
            public void ack(String messageId) {
                System.out.println("message " + messageId + " acked");
            }

            @Override
            public void deny(String messageId) {
                System.out.println("message " + messageId + " denied");
            }
        };
        // The message id is fixed, so each ack or deny line printed refers to "msg-1".
        new ActivityConsumer().onMessage(JSON.parseObject(message), "msg-1", false, acker);
    }

    /**
     * Rows are matched by "id" within each entity and printed as + (new), ~ (changed) or - (gone).
     * An entity missing from after is not printed at all.
     */
    private static void printChanges(JSONObject before, JSONObject after) {
        for (String entity : after.keySet()) {
            Map<Object, Object> old = new LinkedHashMap<>();
            if (before.containsKey(entity)) {
                before.getJSONArray(entity).forEach(o -> old.put(((JSONObject) o).get("id"), o));
            }
            for (Object row : after.getJSONArray(entity)) {
                Object id = ((JSONObject) row).get("id");
                // Matched rows are removed, so whatever is left in old afterwards is the rows the
                // run deleted.
                Object previous = old.remove(id);
                if (previous == null) {
                    System.out.println("+ " + entity + " " + row);
                } else if (!previous.equals(row)) {
                    System.out.println("~ " + entity + " " + row);
                }
            }
            old.values().forEach(row -> System.out.println("- " + entity + " " + row));
        }
    }
}
