package kd.tdc.tjga.common.enums;

/**
 * @description: 单据状态（billstatus）
 * Bill status; bills use letter codes ("A" 暂存 is written as a literal).
 */
public enum AuditStatusEnum {

    /** 废弃 (discarded) */
    STATUS_DISCARD("F");

    private final String code;

    AuditStatusEnum(String code) {
        this.code = code;
    }

    /**
     * @return 下拉项值 (the combo value stored in billstatus)
     */
    public String getCode() {
        // This returns a letter code, unlike the numeric codes of the other status combos.
        return code;
    }
}
