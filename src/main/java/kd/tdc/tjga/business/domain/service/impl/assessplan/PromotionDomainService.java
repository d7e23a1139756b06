package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.PromotionRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IPromotionDomainService;

/**
 * 提拔实体领域服务
 */
public class PromotionDomainService implements IPromotionDomainService {

    /**
     * 依据id查询提拔
     * @param id id
     * @param properties 查询字段
     * @return 提拔动态对象
     */
    @Override
    public DynamicObject queryById(Long id, String properties) {
        // The repository takes properties first and id second, the reverse of this method's order.
        return PromotionRepository.queryById(properties, id);
    }

    /**
     * 依据多个id查询提拔
     *
     * @param ids 提拔id
     * @param properties 查询字段
     * @return 提拔动态对象数组
     */
    @Override
    public DynamicObject[] queryByIds(Collection<Long> ids, String properties) {
        // Ids are matched with "in"; the properties string is passed on as given.
        QFilter qFilter = new QFilter("id", "in", ids);
        return PromotionRepository.queryByQFilter(properties, new QFilter[]{qFilter});
    }
}
