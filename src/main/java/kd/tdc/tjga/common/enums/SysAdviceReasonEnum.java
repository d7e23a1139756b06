package kd.tdc.tjga.common.enums;

/**
 * @description: 系统建议原因（sysreason）
 * Reason for the system promotion advice.
 */
public enum SysAdviceReasonEnum {

    /** 已是最高职等 (already at the highest job grade) */
    GRADE_HIGHTEST("10"),
    /** 已是最高职层 (already at the highest job level) */
    LEVEL_HIGHTEST("20"),
    /** 无晋升条件 (no promotion condition) */
    NO_CONDITION("30"),
    /** 满足普通晋升条件 (meets the common condition) */
    PASS_COMMON("40"),
    /** 满足绿色通道条件 (meets the green-channel condition) */
    PASS_GREEN("50"),
    /** 不满足晋升条件 (meets no condition) */
    NO_PASS("60");

    private final String value;

    SysAdviceReasonEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in sysreason)
     */
    public String getValue() {
        // "40" and "50" are the passing reasons. "10", "20", "30" and "60" all explain why no
        // promotion is advised.
        return value;
    }
}
