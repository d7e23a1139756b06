// Stand-in for the host platform's JobType: the kind of a dispatched job.
package kd.bos.schedule.api;

/**
 * 作业类型 (job kind; BIZ = business job).
 */
public enum JobType {
    BIZ
}
