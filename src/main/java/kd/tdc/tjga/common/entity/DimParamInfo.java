package kd.tdc.tjga.common.entity;

/**
 * @description: 能力维度参数信息
 * The capacity dimension (group) of a capacity item, with its path from the first-level dimension.
 */
public class DimParamInfo {

    /** 维度id (dimension id) */
    private Long dimId;
    /** 维度编码 (dimension number) */
    private String dimNumber;
    /** 维度路径，id 以 "-" 连接 (path of ids joined with "-") */
    private String dimPath;
    /** 展示的维度名称 (display name of the dimension) */
    private String showCapacityDimName;
    /** 一级维度id，可为空 (first-level dimension id, may be null) */
    private Long firstLevelDimId;

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getDimPath() {
        return dimPath;
    }

    /**
     * The path is stored as given. Nothing checks that it is ids joined with "-".
     */
    public void setDimPath(String dimPath) {
        this.dimPath = dimPath;
    }

    public String getShowCapacityDimName() {
        return showCapacityDimName;
    }

    public void setShowCapacityDimName(String showCapacityDimName) {
        this.showCapacityDimName = showCapacityDimName;
    }

    public Long getFirstLevelDimId() {
        return firstLevelDimId;
    }

    /**
     * This may stay null, so callers must check it before using it as a first-level dimension.
     */
    public void setFirstLevelDimId(Long firstLevelDimId) {
        this.firstLevelDimId = firstLevelDimId;
    }
}
