package kd.tdc.tjga.common.enums;

/**
 * @description: 评定计划状态（tjga_assessplan.planstatus）
 * Status of an assessment plan. The combo also holds "0" 暂存 and "3" 已终止, which the module
 * writes as literals, so they have no constant here.
 */
public enum AssessPlanStatusEnum {

    /** 进行中 (in progress) */
    ASSESSING("1"),
    /** 已完成 (completed) */
    COMPLETED("2");

    private final String value;

    AssessPlanStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in planstatus)
     */
    public String getValue() {
        // There is no lookup by value, so a stored "0" or "3" has no constant to map back to.
        return value;
    }
}
