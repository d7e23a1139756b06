package kd.tdc.tjga.common.enums;

/**
 * @description: 员工名单中间表状态（tjga_nominationmid.status）
 * Status of a nomination row, in lifecycle order.
 */
public enum NominationMidStatusEnum {

    /** 暂存 (temporary) */
    TEMP("10"),
    /** 已初始化 (initialised) */
    INITED("20"),
    /** 已测评 (evaluated) */
    EVALUATED("30"),
    /** 已完成 (completed) */
    COMPLETE("40");

    private final String value;

    NominationMidStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in status)
     */
    public String getValue() {
        // Codes rise from "10" to "40" in lifecycle order, and the constants' ordinals follow the
        // same order.
        return value;
    }
}
