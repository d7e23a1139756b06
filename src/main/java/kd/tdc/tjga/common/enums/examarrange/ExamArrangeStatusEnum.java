package kd.tdc.tjga.common.enums.examarrange;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description: 评审安排状态（tjga_examschedule.examinestatus）
 * Status of an exam schedule, with the colours of its status tip. NOT_ARRANGED ("10") and
 * TERMINATED ("30") are also written into the decider and examiner records, where "10" is waiting,
 * "20" done and "30" terminated; COMPLETED uses "20" to match.
 */
public enum ExamArrangeStatusEnum {

    /** 待安排 (not arranged) */
    NOT_ARRANGED("10", "待安排", "ExamArrangeStatusEnum_0", "#FF991C", "#FFFBF2"),
    /** 待启动 (not started) */
    NOT_START("40", "待启动", "ExamArrangeStatusEnum_1", "#FF991C", "#FFFBF2"),
    /** 已安排 (arranged) */
    ARRANGED("50", "已安排", "ExamArrangeStatusEnum_2", "#5582F3", "#F2F9FF"),
    /** 已完成 (completed) */
    COMPLETED("20", "已完成", "ExamArrangeStatusEnum_3", "#1BA854", "#F2FFF5"),
    /** 已终止 (terminated) */
    TERMINATED("30", "已终止", "ExamArrangeStatusEnum_4", "#666666", "#F5F5F5");

    /**
     * This is the resource project that names are looked up in together with each constant's
     * nameKey.
     */
    private static final String PROJECT = "tdc-tjga-common";

    private final String status;
    private final String name;
    private final String nameKey;
    private final String foreColor;
    private final String backColor;

    /**
     * Codes are not in declaration order. COMPLETED and TERMINATED keep "20" and "30" so they
     * match the decider and examiner records.
     */
    ExamArrangeStatusEnum(String status, String name, String nameKey, String foreColor, String backColor) {
        this.status = status;
        this.name = name;
        this.nameKey = nameKey;
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    /**
     * @return 下拉项值 (the stored combo value)
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return 多语言状态名称 (the localised status name)
     */
    public String getName() {
        // The name is loaded on every call, so it follows the current language. The Chinese text
        // is passed along with its key.
        return ResManager.loadKDString(name, nameKey, PROJECT);
    }

    /**
     * @return 状态提示字体颜色 (fore colour of the status tip)
     */
    public String getForeColor() {
        // The fore and back colours of one constant are a pair for the same status tip and should
        // change together.
        return foreColor;
    }

    /**
     * @return 状态提示背景颜色 (back colour of the status tip)
     */
    public String getBackColor() {
        return backColor;
    }

    /**
     * 根据下拉项值获取状态
     *
     * @param status examinestatus 的值 (the stored combo value)
     * @return 对应的状态，未知值返回 null (the status, or null when none has this value)
     */
    public static ExamArrangeStatusEnum getEnumByStatus(String status) {
        for (ExamArrangeStatusEnum value : values()) {
            // The constant's non-null code is the receiver, so a null argument returns null
            // instead of throwing.
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
