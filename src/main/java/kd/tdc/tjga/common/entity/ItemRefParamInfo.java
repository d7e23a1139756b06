package kd.tdc.tjga.common.entity;

/**
 * @description: 能力项关联参数信息
 * A capacity item and the dimension it belongs to.
 */
public class ItemRefParamInfo {

    /** 能力项id (capacity item id) */
    private Long itemId;
    /** 所属维度，可为空 (its dimension, may be null) */
    private DimParamInfo dimParamInfo;

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * This returns null when no dimension was set, so check it before reading its fields.
     */
    public DimParamInfo getDimParamInfo() {
        return dimParamInfo;
    }

    public void setDimParamInfo(DimParamInfo dimParamInfo) {
        this.dimParamInfo = dimParamInfo;
    }
}
