// Stand-in for the host platform's IOperateInfo: one error or validation message of an operation, with the row's primary key.
package kd.bos.entity.operate.result;

/**
 * 操作提示信息 (one message of an operation, for one row).
 */
public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
