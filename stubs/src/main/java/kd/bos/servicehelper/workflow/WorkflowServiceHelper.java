// Stand-in for the host platform's WorkflowServiceHelper: workflow processes per business key, held in the store as entity "wf_process" and started by the host.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.exception.WFEngineException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 工作流服务 (workflow service).
 * <p>
 * 流程实例存于实体 wf_process (process rows of entity "wf_process"):
 * businesskey (业务单据 id 文本), status ("running" 运行中, 空值同 running; "completed", "abandoned", "terminated"),
 * approvers 分录 {user} (当前审批人), tasks 分录 {instanceid, status "pending"/"consented"/"terminated"/"rejected",
 * opinion, handler, handletime}。宿主（示例宿主或测试）写入这些行即启动流程。
 */
public class WorkflowServiceHelper {

    /** 流程实体 (the process entity). */
    private static final String PROCESS_ENTITY = "wf_process";

    /** 运行中 (running). */
    private static final String RUNNING = "running";

    /**
     * 业务单据运行中流程的审批人 (approvers of the running processes of the business key).
     *
     * @param businessKey 业务单据 id (business key)
     * @return 审批人用户 id，无则为空列表 (approver user ids, empty when none)
     */
    public static List<Long> getApproverByBusinessKey(String businessKey) {
        List<Long> approvers = new ArrayList<>();
        for (DynamicObject process : runningProcesses(businessKey)) {
            for (DynamicObject row : process.getDynamicObjectCollection("approvers")) {
                long userId = row.getLong("user");
                if (userId != 0L && !approvers.contains(userId)) {
                    approvers.add(userId);
                }
            }
        }
        return approvers;
    }

    /** 业务单据是否有运行中的流程 (whether the business key has a running process). */
    public static boolean inProcess(String businessKey) {
        return !runningProcesses(businessKey).isEmpty();
    }

    /**
     * 废弃业务单据运行中的流程，其待办任务一并关闭 (abandons the running processes of the key and closes their pending tasks).
     *
     * @throws WFEngineException 无运行中流程 (no running process)
     */
    public static synchronized void abandonByBusienssKey(String businessKey) {
        List<DynamicObject> processes = runningProcesses(businessKey);
        if (processes.isEmpty()) {
            throw new WFEngineException(ResManager.loadKDString("单据{0}没有运行中的流程。", "WorkflowServiceHelper_0",
                    "bos-workflow", businessKey));
        }
        Date now = new Date();
        long userId = RequestContext.getOrCreate().getCurrUserId();
        for (DynamicObject process : processes) {
            process.set("status", "abandoned");
            for (DynamicObject task : process.getDynamicObjectCollection("tasks")) {
                if ("pending".equals(task.getString("status"))) {
                    task.set("status", "abandoned");
                    task.set("handler", userId);
                    task.set("handletime", now);
                }
            }
            EntityStore.put(PROCESS_ENTITY, process);
        }
    }

    private static List<DynamicObject> runningProcesses(String businessKey) {
        List<DynamicObject> running = new ArrayList<>();
        if (businessKey == null) {
            return running;
        }
        QFilter keyFilter = new QFilter("businesskey", "=", businessKey);
        for (DynamicObject process : HRBaseServiceHelper.find(PROCESS_ENTITY, new QFilter[] {keyFilter}, null, -1)) {
            String status = process.getString("status");
            if (status == null || status.trim().isEmpty() || RUNNING.equals(status)) {
                running.add(process);
            }
        }
        return running;
    }
}
