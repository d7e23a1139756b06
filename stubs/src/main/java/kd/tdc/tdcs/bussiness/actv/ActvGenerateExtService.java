// Stand-in for the host platform's ActvGenerateExtService: consents, terminates or rejects workflow task instances held in the store's "wf_process" rows (tasks entry).
package kd.tdc.tdcs.bussiness.actv;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 工作流任务批量处理 (batch actions on workflow task instances).
 * <p>
 * 任务实例是 wf_process 的 tasks 分录行 {instanceid, status, opinion, handler, handletime}。
 * 一批中每个 id 都须是运行中流程的待办任务 (status "pending")，否则整批失败且不做任何修改
 * (every id must name a pending task of a running process; otherwise the batch fails and nothing changes).
 */
public class ActvGenerateExtService {

    private static final Log LOGGER = LogFactory.getLog(ActvGenerateExtService.class);

    private static final String PROCESS_ENTITY = "wf_process";

    private static final String PENDING = "pending";

    /** 同意：任务完成，流程无待办任务时结束 (consent: the task is done; a process without pending tasks completes). */
    public static TaskResult batchConsentTask(List<Long> taskInstanceIds, String opinion) {
        return act(taskInstanceIds, "consented", RequestContext.getOrCreate().getCurrUserId(), opinion);
    }

    /** 终止：任务与流程终止 (terminate: the task and its process are terminated). */
    public static TaskResult batchTerminateTask(List<Long> taskInstanceIds, String opinion) {
        return act(taskInstanceIds, "terminated", RequestContext.getOrCreate().getCurrUserId(), opinion);
    }

    /** 驳回：任务由指定用户驳回，流程仍在运行 (reject: the task is rejected by the user; the process keeps running). */
    public static TaskResult batchRejectTask(List<Long> taskInstanceIds, long userId, String opinion) {
        return act(taskInstanceIds, "rejected", userId, opinion);
    }

    private static synchronized TaskResult act(List<Long> taskInstanceIds, String taskStatus, long userId, String opinion) {
        // 先查齐再修改 (find every task first, then change)
        Map<Object, DynamicObject> processes = new LinkedHashMap<>();
        List<DynamicObject> tasks = new ArrayList<>();
        for (Long instanceId : new LinkedHashSet<>(taskInstanceIds)) {
            DynamicObject task = null;
            QFilter filter = new QFilter("tasks.instanceid", "=", instanceId);
            for (DynamicObject found : HRBaseServiceHelper.find(PROCESS_ENTITY, new QFilter[] {filter}, null, -1)) {
                DynamicObject process = processes.getOrDefault(found.getPkValue(), found);
                String status = process.getString("status");
                if (status != null && !status.trim().isEmpty() && !"running".equals(status)) {
                    continue;
                }
                for (DynamicObject row : process.getDynamicObjectCollection("tasks")) {
                    if (instanceId != null && instanceId == row.getLong("instanceid") && PENDING.equals(row.getString("status"))) {
                        task = row;
                        processes.put(process.getPkValue(), process);
                    }
                }
            }
            if (task == null) {
                LOGGER.error("ActvGenerateExtService: no pending task instance {}", instanceId);
                return new TaskResult(false);
            }
            tasks.add(task);
        }
        Date now = new Date();
        for (DynamicObject task : tasks) {
            task.set("status", taskStatus);
            task.set("opinion", opinion);
            task.set("handler", userId);
            task.set("handletime", now);
        }
        for (DynamicObject process : processes.values()) {
            boolean pendingLeft = process.getDynamicObjectCollection("tasks").stream()
                    .anyMatch(row -> PENDING.equals(row.getString("status")));
            if ("terminated".equals(taskStatus)) {
                process.set("status", "terminated");
            } else if ("consented".equals(taskStatus) && !pendingLeft) {
                process.set("status", "completed");
            }
            EntityStore.put(PROCESS_ENTITY, process);
        }
        return new TaskResult(true);
    }

    /**
     * 批量处理结果 (result of a batch action).
     */
    public static class TaskResult {

        private final boolean success;

        TaskResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
