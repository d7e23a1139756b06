// Stand-in for the host platform's EnumResponseCode: the result codes of HR platform services.
package kd.hr.hbp.common.api;

/**
 * 响应码 (response code).
 */
public enum EnumResponseCode {

    /** 成功 (success). */
    SUCCESS("200"),

    /** 失败 (failure). */
    FAIL("500");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
