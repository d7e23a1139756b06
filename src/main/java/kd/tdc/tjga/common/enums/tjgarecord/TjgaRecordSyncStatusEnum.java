package kd.tdc.tjga.common.enums.tjgarecord;

/**
 * @description: 职级评定记录同步状态（tdcs_tjgarecord.syncstatus）
 * Sync status of an assessment record.
 */
public enum TjgaRecordSyncStatusEnum {

    /** 待同步 (waiting for sync) */
    WAIT_SYNC("10"),
    /** 同步成功 (synced) */
    SUCCESS_SYNC("20"),
    /** 同步失败 (sync failed) */
    FAIL_SYNC("30");

    private final String code;

    TjgaRecordSyncStatusEnum(String code) {
        this.code = code;
    }

    /**
     * @return 下拉项值 (the combo value stored in syncstatus)
     */
    public String getCode() {
        // There is no lookup from a stored code back to a constant, so compare getCode results as
        // strings.
        return code;
    }
}
