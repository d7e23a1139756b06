// Stand-in for the host platform's HisResponse: the answer of a history-model call, a code and an error message.
package kd.hr.hbp.business.domain.model.newhismodel;

/**
 * 历史模型响应 (history model answer).
 *
 * @param <T> 数据类型 (the data type)
 */
public class HisResponse<T> {

    private final String code;

    private final String errorMessage;

    public HisResponse(String code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
