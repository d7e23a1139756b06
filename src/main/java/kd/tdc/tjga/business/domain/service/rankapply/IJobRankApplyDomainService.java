package kd.tdc.tjga.business.domain.service.rankapply;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * @description 任职资格申请单领域层接口
 */
public interface IJobRankApplyDomainService {
    /**
     * Resolves the implementation through ServiceFactory on every call, so callers depend only on
     * this interface.
     */
    static IJobRankApplyDomainService getInstance(){
        return ServiceFactory.getService(IJobRankApplyDomainService.class);
    }

    /**
     * Both overloads persist the given bills and return an array of results, one overload per
     * collection shape.
     */
    Object[] save(DynamicObjectCollection dataObjects);
    Object[] save(DynamicObject[] dataObjects);

    /**
     * 获取评审事项相关的业务单据
     * @param selectProperties 查询字段
     * @param promotionIds 评审事项Ids
     * @return 业务单据
     */
    DynamicObject[] queryJobRankApplyByPromotions(String selectProperties, Collection<Long> promotionIds);

    /**
     * 获取评审事项相关的业务单据
     * @param selectProperties 查询字段
     * @param ids 任职资格调整单Ids
     * @return 业务单据
     */
    DynamicObject[] queryJobRankApplyByIds(String selectProperties, Collection<Long> ids);
}
