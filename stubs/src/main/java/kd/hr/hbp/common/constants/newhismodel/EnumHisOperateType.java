// Stand-in for the host platform's EnumHisOperateType: the operations of the history model; only saving a new version is done here.
package kd.hr.hbp.common.constants.newhismodel;

/**
 * 历史模型操作类型 (history model operation).
 */
public enum EnumHisOperateType {

    /** 保存新版本 (save a new version). */
    SAVE_VERSION("save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
