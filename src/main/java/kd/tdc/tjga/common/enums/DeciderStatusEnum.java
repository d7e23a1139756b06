package kd.tdc.tjga.common.enums;

/**
 * @description: 决议状态（resolutestatus，tjga_deciderassess.examinestatus）
 * Status of a decider's resolution.
 */
public enum DeciderStatusEnum {

    /** 待决议 (waiting for the resolution) */
    WAIT_EXAM("10"),
    /** 已决议 (resolved) */
    ALREADY_EXAM("20"),
    /** 已终止 (terminated) */
    ALREADY_TERMINATE("30");

    private final String value;

    DeciderStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return 下拉项值 (the stored combo value)
     */
    public String getValue() {
        // These codes match ExamArrangeStatusEnum's "10", "20" and "30", so a status written from
        // a schedule reads back here.
        return value;
    }
}
