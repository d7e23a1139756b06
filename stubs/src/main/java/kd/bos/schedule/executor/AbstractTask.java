// Stand-in for the host platform's AbstractTask: base of a scheduled task; JobClient creates it, sets taskId and calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/**
 * 调度任务基类 (base of a scheduled task).
 * taskId is the id of the run (a sch_tasklog_details row, see JobClient), set before execute.
 */
public abstract class AbstractTask {

    /** 本次运行的任务实例编码 (id of this run). */
    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
