/*
 * Reads rank standard records through RankStandardRepository, either by id or by QFilter
 * conditions built here from job, number and creating organization. The single-record lookups go
 * through queryRankStandards, restrict the match to the current version and return the first row
 * or null. The job-list lookup also requires status C and enabled = 1, and returns a map keyed by
 * job id.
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
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.tjga.business.domain.repository.RankStandardRepository;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;

/**
 * <br>
 * 
 * 职级标准域服务实现类
 *
 */
public class RankStandardDomainService implements IRankStandardDomainService{

    /**
     * 根据ID查询职级标准信息
     * 
     * @param properties 属性
     * @param id ID
     * 
     * @return 职级标准信息
     */
    @Override
    public DynamicObject queryRankStandardById(String properties, Long id) {
        return RankStandardRepository.queryRankStandardById(properties, id);
    }

    /**
     * 通过查询参数获取职级标准信息
     * 
     * @param properties 属性字段
     * @param qFilters 筛选条件
     * @return 职级标准信息
     */
    @Override
    public DynamicObject[] queryRankStandards(String properties, QFilter[] qFilters){
        return RankStandardRepository.queryRankStandards(properties, qFilters);
    }

    /**
     * 根据岗位获取当前版本的职级标准信息
     * 
     * @param properties 属性字段
     * @param jobId 岗位ID
     * @return 职级标准信息
     */
    @Override
    public DynamicObject queryRankStandardByJobId(String properties, long jobId) {
        QFilter qFilter = new QFilter("job", "=", Long.valueOf(jobId));
        qFilter.and("iscurrentversion", "=", "1");
        DynamicObject[] rankStandards = queryRankStandards(properties, new QFilter[] { qFilter });
        // When several current-version rows match the job, only the first one in the returned
        // array is used. An empty result gives null, so callers must check for it.
        return HRArrayUtils.isEmpty(rankStandards) ? null : rankStandards[0];
    }
    
    /**
     * 根据岗位获取当前版本已生效的职级标准信息
     *
     * @param properties 属性字段
     * @param jobIds 岗位ID
     * @return 职级标准信息
     */
    @Override
    public Map<Long, DynamicObject> queryRankStandardByJobIds(String properties, List<Long> jobIds) {
        QFilter qFilter = new QFilter("job", "in", jobIds);
        qFilter.and("iscurrentversion", "=", "1");
        // 已生效
        qFilter.and("status", "=", "C");
        // 可用
        qFilter.and("enable", "=", "1");

        DynamicObject[] rankStandards = queryRankStandards(properties, new QFilter[] { qFilter });
        if(ArrayUtils.isEmpty(rankStandards)) {
            return Collections.emptyMap();
        }
        // Keys by the referenced job's id (job.id), so each job maps to at most one standard; if
        // two standards share a job, the later row in the array replaces the earlier one. Jobs
        // with no matching standard are absent from the map.
        return Stream.of(rankStandards).collect(
                Collectors.toMap(dy -> dy.getLong("job.id"), dy -> dy, (oldValue, newValue) -> newValue));
    }
    
    /**
     * 根据编码和业务组织获取当前版本的职级标准信息
     * 
     * @param properties 属性字段
     * @param number 编码
     * @param createOrgId 业务组织ID
     * @return 职级标准信息
     */
    @Override
    public DynamicObject queryRankStandardByNumber(String properties, String number, long createOrgId) {
        QFilter qFilter = new QFilter("number", "=", number);
        // The number is combined with createorg and the current-version flag; the first matching
        // row is returned, or null when none match.
        qFilter.and("createorg", "=", Long.valueOf(createOrgId));
        qFilter.and("iscurrentversion", "=", "1");
        DynamicObject[] rankStandards = queryRankStandards(properties, new QFilter[] { qFilter });
        return HRArrayUtils.isEmpty(rankStandards) ? null : rankStandards[0];
    }
    
}
