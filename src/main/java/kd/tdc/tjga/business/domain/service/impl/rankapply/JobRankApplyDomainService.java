/*
 * Provides save and lookup operations for job-rank apply records by delegating to
 * JobRankApplyRepository. The lookups differ only in the field matched by the single "in" filter
 * they build.
 */
package kd.tdc.tjga.business.domain.service.impl.rankapply;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.JobRankApplyRepository;
import kd.tdc.tjga.business.domain.service.rankapply.IJobRankApplyDomainService;

public class JobRankApplyDomainService implements IJobRankApplyDomainService {

    @Override
    public Object[] save(DynamicObjectCollection jobRankApplyDys) {
        // The collection overload and the array overload both hand persistence to the repository
        // and return its result as is.
        return JobRankApplyRepository.save(jobRankApplyDys);

    }

    @Override
    public Object[] save(DynamicObject[] jobRankApplyDys) {
        return JobRankApplyRepository.save(jobRankApplyDys);
    }

    @Override
    public DynamicObject[] queryJobRankApplyByPromotions(String selectProperties, Collection<Long> promotionIds) {
        // Matches records whose promotionid is among the given ids; selectProperties picks the
        // fields loaded.
        QFilter qFilter = new QFilter("promotionid", "in", promotionIds);
        return JobRankApplyRepository.queryJobRankApply(selectProperties, new QFilter[]{qFilter});
    }

    @Override
    public DynamicObject[] queryJobRankApplyByIds(String selectProperties, Collection<Long> pkIds) {
        // Same query path as the promotion lookup, but matched on the record's own primary key.
        QFilter qFilter = new QFilter("id", "in", pkIds);
        return JobRankApplyRepository.queryJobRankApply(selectProperties, new QFilter[]{qFilter});
    }
}
