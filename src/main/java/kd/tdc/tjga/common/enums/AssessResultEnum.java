package kd.tdc.tjga.common.enums;

/**
 * @description: 评定结果（tjga_rankapplybasebill.assessresult）
 * Result of an assessment. Termination writes "30" as a literal, so PASS uses another code.
 */
public enum AssessResultEnum {

    /** 通过 (passed) */
    PASS("10");

    private final String value;

    AssessResultEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in assessresult)
     */
    public String getValue() {
        // PASS is the only constant, so any other stored result, such as "30", has no enum value.
        return value;
    }
}
