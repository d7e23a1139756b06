package kd.tdc.tjga.common.enums;

/**
 * @description: 评定环节（tjga_rankapplybasebill.assessnode）
 * Current node of an assessment application. A terminated or completed bill has an empty node,
 * which {@link #getAssessNodeEnumByValue(String)} answers with {@link #NONE}, so a switch on the
 * lookup result reaches its default branch for such bills.
 */
public enum AssessNodeEnum {

    /** 无环节：已终止或已完成的单据 (no current node: terminated or completed bill) */
    NONE(""),
    /** 个人申报 (personal application) */
    EMPAPPLY("10"),
    /** 资料复核 (data review) */
    DATAREVIEW("20"),
    /** 评审安排 (review arrangement) */
    REVIEW_ARRANGE("30"),
    /** 评委评审 (review by the examiners) */
    REVIEW("40"),
    /** 结果报批 (result approval) */
    RESULT_APPROVAL("50");

    private final String value;

    AssessNodeEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the combo value stored in assessnode)
     */
    public String getValue() {
        return value;
    }

    /**
     * 根据下拉项值获取评定环节
     * Empty (null or blank) gives {@link #NONE}; an unknown value gives null.
     *
     * @param value assessnode 的值 (the stored combo value)
     * @return 对应的环节，未知值返回 null (the node, or null for an unknown value)
     */
    public static AssessNodeEnum getAssessNodeEnumByValue(String value) {
        // This check is needed: null would match no constant and give null, and a whitespace-only
        // value would not equal NONE's "".
        if (value == null || value.trim().isEmpty()) {
            return NONE;
        }
        for (AssessNodeEnum node : values()) {
            // The match is exact with no trimming, so " 10" gives null.
            if (node.value.equals(value)) {
                return node;
            }
        }
        // Callers must handle this null separately from NONE, which means a finished bill.
        return null;
    }
}
