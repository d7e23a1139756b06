/*
 * Looks up qualification records through EligibilityRepository, building QFilter conditions from
 * the caller's IDs and passing the caller's property list through. Single lookups return one
 * DynamicObject, the ID-list lookup returns a map keyed by each record's id, and the entry query
 * forwards the caller's own filters unchanged.
 */
package kd.tdc.tjga.business.domain.service.impl.config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.EligibilityRepository;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;

/**
 * <br>
 * 任职资格服务类
 * 
 */
public class EligibilityDomainService implements IEligibilityDomainService{
    
    /**
     * 根据底层ID查询任职资格信息
     *
     * @param properties
     *            属性
     * @param boId
     *            底层ID
     * @return 任职资格信息
     */
    @Override
    public DynamicObject queryEligibilityByBoId(String properties, long boId) {
        QFilter qFilter = new QFilter("boid", "=", boId);
        // Adds the current-version condition, so that among the rows sharing one boid only the row
        // flagged iscurrentversion = 1 can match and older versions of the same record are
        // excluded.
        qFilter.and("iscurrentversion", "=", "1");
        return EligibilityRepository.queryEligibility(properties, new QFilter[] {qFilter});
    }
    
    /**
     * 根据ID查询任职资格信息
     * 
     * @param properties 属性
     * @param id id
     * 
     * @return 任职资格信息
     */
    @Override
    public DynamicObject queryEligibilityById(String properties, long id) {
        // Filters by primary id only, with no version condition, so any version row can be fetched
        // directly by its own id.
        QFilter filter = new QFilter("id", "=", id);
        return EligibilityRepository.queryEligibility(properties, new QFilter[] {filter});
    }
    
    /**
     * 根据ID查询任职资格版本信息
     *
     * @param selectProperties
     *            属性
     * @param eligibilityIds
     *            id
     *
     * @return 任职资格信息
     */
    @Override
    public Map<Long, DynamicObject> queryEligibilitysById(final String selectProperties, final List<Long> eligibilityIds) {
        final QFilter qFilter = new QFilter("id", "in", eligibilityIds);
        DynamicObject[] eligibilitys = EligibilityRepository.queryEligibilitys(selectProperties, new QFilter[] {qFilter});
        // An empty result yields an immutable empty map rather than null, so callers can call get
        // on it directly.
        if(ArrayUtils.isEmpty(eligibilitys)){
            return Collections.emptyMap();
        }
        // Keys each record by its id; if two rows share an id, the merge function keeps the later
        // one, so toMap does not throw on duplicates.
        return Stream.of(eligibilitys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (oldValue, newValue) -> newValue));
    }
    
    /**
     * 通过查询参数获取任职资格分录信息
     * 
     * @param properties 属性字段
     * @param qFilters 筛选条件
     * @return 任职资格分录信息
     */
    @Override
    public DynamicObject[] queryEligibilityEntryDys(String properties, QFilter[] qFilters) {
        return EligibilityRepository.queryEligibilityEntrys(properties, qFilters);
    }

    
}
