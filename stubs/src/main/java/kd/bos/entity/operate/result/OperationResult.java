// Stand-in for the host platform's OperationResult: the error and validation messages an operation produced.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作结果 (messages of an operation).
 */
public class OperationResult {

    private final List<IOperateInfo> errorOrValidateInfo = new ArrayList<>();

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errorOrValidateInfo;
    }

    /** 记录某行的错误 (records a message for the row with this primary key). */
    public void addErrorInfo(Object pkValue, String message) {
        errorOrValidateInfo.add(new IOperateInfo() {
            @Override
            public Object getPkValue() {
                return pkValue;
            }

            @Override
            public String getMessage() {
                return message;
            }
        });
    }
}
