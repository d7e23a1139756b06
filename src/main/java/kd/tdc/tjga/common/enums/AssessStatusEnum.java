package kd.tdc.tjga.common.enums;

/**
 * @description: 评定状态（tjga_rankapplybasebill.assessstatus）
 * Status of an assessment application. "10" 待申报 is not referenced through this enum.
 */
public enum AssessStatusEnum {

    /** 流程中 (in process) */
    PROCESSING("20"),
    /** 已完成 (completed) */
    COMPLETED("30"),
    /** 已终止 (terminated) */
    BREAKUP("40");

    private final String value;

    AssessStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in assessstatus)
     */
    public String getValue() {
        // There is no lookup here, so "10" and any unknown stored code must be compared as plain
        // strings.
        return value;
    }
}
