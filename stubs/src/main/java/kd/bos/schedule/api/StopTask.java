// Stand-in for the host platform's StopTask: marker interface of a scheduled task that the scheduler may stop.
package kd.bos.schedule.api;

/**
 * 可停止的调度任务标记接口 (marker: the task may be stopped by the scheduler; nothing to implement).
 */
public interface StopTask {
}
