package kd.tdc.tjga.common.enums;

/**
 * @description: 系统提拔建议（sysproadvice）
 * System promotion advice; "10" counts as promoted.
 */
public enum SysProAdviceEnum {

    /** 晋升 (promote) */
    APPLY_TYPE_UP("10"),
    /** 维持职等 (keep the job grade) */
    APPLY_TYPE_KEEP_GRADE("20"),
    /** 维持职层 (keep the job level) */
    APPLY_TYPE_KEEP_LEVEL("30"),
    /** 其他 (other) */
    APPLY_TYPE_OTHER("40");

    private final String value;

    SysProAdviceEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in sysproadvice)
     */
    public String getValue() {
        // Only "10" counts as promoted. The keep and other codes all mean no promotion, so test
        // against APPLY_TYPE_UP alone.
        return value;
    }
}
