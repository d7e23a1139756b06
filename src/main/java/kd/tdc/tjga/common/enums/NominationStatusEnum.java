package kd.tdc.tjga.common.enums;

/**
 * @description: 员工名单状态（tjga_nomination.status）
 * Status of a nomination (the employee list of an assessment plan).
 */
public enum NominationStatusEnum {

    /** 暂存 (temporary: the list is not yet confirmed) */
    TEMP("10"),
    /** 名单已确认 (list confirmed) */
    LIST_CONFIRMED("20"),
    /** 已完成 (generation completed) */
    COMPLETE("30"),
    /** 生成异常 (generation of the entries failed) */
    ENTRY_ERROR("40");

    private final String value;

    NominationStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in status)
     */
    public String getValue() {
        // ENTRY_ERROR has the highest code but is not a later step, so don't read a higher code as
        // further progress.
        return value;
    }
}
