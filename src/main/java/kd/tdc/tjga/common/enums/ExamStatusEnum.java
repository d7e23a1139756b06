package kd.tdc.tjga.common.enums;

/**
 * @description: 评议状态（tjga_examineassess.examinestatus，reviewevaluateentry.examstatus）
 * Status of an examiner's review.
 */
public enum ExamStatusEnum {

    /** 待评议 (waiting for the review) */
    WAIT_EXAM("10");

    private final String value;

    ExamStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the stored combo value)
     */
    public String getValue() {
        // Only the waiting code has a constant here. Other stored review states have none.
        return value;
    }
}
