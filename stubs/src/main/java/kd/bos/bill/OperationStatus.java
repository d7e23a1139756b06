// Stand-in for the host platform's OperationStatus: the status a form opens in.
package kd.bos.bill;

/**
 * 界面状态 (status a form opens in).
 */
public enum OperationStatus {
    /** 查看 (read only) */
    VIEW
}
