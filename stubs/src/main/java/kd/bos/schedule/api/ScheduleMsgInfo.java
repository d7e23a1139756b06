// Stand-in for the host platform's ScheduleMsgInfo: the notification settings of a schedule, carried with the dispatched job.
package kd.bos.schedule.api;

/**
 * 调度计划消息设置 (who is told about a run, and when; carried on the JobInfo).
 */
public class ScheduleMsgInfo {

    private Long schPrincipal;

    private Long msgreceiver;

    private boolean failNotify;

    private boolean successNotify;

    private String notifyType;

    private String msgContent;

    private boolean timeOut;

    public void setSchPrincipal(Long schPrincipal) {
        this.schPrincipal = schPrincipal;
    }

    public void setMsgreceiver(Long msgreceiver) {
        this.msgreceiver = msgreceiver;
    }

    public void setFailNotify(boolean failNotify) {
        this.failNotify = failNotify;
    }

    public void setSuccessNotify(boolean successNotify) {
        this.successNotify = successNotify;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }
}
