package kd.tdc.tjga.business.application.approval;

import kd.tdc.tjga.business.ServiceFactory;

public interface IApprovalManageAppService {

    public static IApprovalManageAppService getInstance(){
        // Resolved through ServiceFactory on every call, so callers get whatever implementation
        // the factory registers for this interface.
        return ServiceFactory.getService(IApprovalManageAppService.class);
    }
    /**
     * 增加详情页共享记录
     * @param userKey 用户id + 标识
     * @param entityId 实体id
     * @param pageId 页面类型
     */
    void addDetailPageRecord(String userKey, Long entityId, String pageId);

    /**
     * 删除详情页共享记录
     * @param userKey 用户id + 标识
     * @param entityId 实体id
     * @param pageId 页面类型
     */
    void deleteDetailPageRecord(String userKey, Long entityId, String pageId);


    /**
     * 校验详情页是否是打开态
     * @param userKey 用户id + 标识
     * @param entityId 实体id
     */
    boolean isOpenDetailPage(String userKey, Long entityId);
}
