package kd.tdc.tjga.common.enums;

/**
 * @description: 评定依据（basedon，评定计划与职级标准）
 * Basis of an assessment plan or rank standard. An empty basis counts as GRADE.
 */
public enum BasedOnEnum {

    /** 基于职等 (based on job grade, the default) */
    GRADE("10"),
    /** 基于职层 (based on job level) */
    LEVEL("20");

    private final String code;

    BasedOnEnum(String code) {
        this.code = code;
    }

    /**
     * @return 下拉项值 (the combo value stored in basedon)
     */
    public String getCode() {
        // No constant holds the empty basis, so callers must map an empty stored value to GRADE
        // themselves.
        return code;
    }
}
