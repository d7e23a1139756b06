// Stand-in for the host platform's RouteMode: how a job is routed (sch_job.routemode holds the constant name).
package kd.bos.schedule.api;

/**
 * 路由方式 (routing of a job): RAMDOM = any one node (spelling as the callers use it),
 * SHARDINGTASK = once per shard, BROADCAST = on every node (one node here).
 */
public enum RouteMode {
    RAMDOM,
    SHARDINGTASK,
    BROADCAST
}
