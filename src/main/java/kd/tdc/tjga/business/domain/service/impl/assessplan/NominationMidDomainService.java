/*
 * Domain operations on the nomination opinion transition records, each of which builds a QFilter
 * and delegates to NominationMidRepository. Records belong to an assess plan through the assessol
 * field, and every plan-scoped query, count and delete matches it by equality with the plan id.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.NominationMidRepository;
import kd.tdc.tjga.business.domain.service.assessplan.INominationMidDomainService;
import kd.tdc.tjga.common.enums.NominationMidStatusEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;

/**
 * 提名意见过渡表实体领域服务实现
 */
public class NominationMidDomainService implements INominationMidDomainService {

    /**
     * 保存提名意见过渡表
     *
     * @param nominationMidDys 提名意见过渡表动态对象
     * @return 保存结果
     */
    @Override
    public Object[] save(DynamicObjectCollection nominationMidDys) {
        return NominationMidRepository.save(nominationMidDys);
    }

    /**
     * 保存提名意见过渡表
     *
     * @param nominationMidDys 提名意见过渡表动态对象
     * @return 保存结果
     */
    @Override
    public Object[] save(DynamicObject[] nominationMidDys) {
        return NominationMidRepository.save(nominationMidDys);
    }

    /**
     * 根据评价计划id过滤
     *
     * @param assessPlanId     评价计划id
     * @param selectProperties 查询字段
     * @return 提名意见过渡表
     */
    @Override
    public DynamicObject[] queryNominationMids(long assessPlanId, String selectProperties) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        return NominationMidRepository.queryNominationMids(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 根据评价计划id、人员id过滤
     *
     * @param employeeIds      人员id集合
     * @param assessPlanId     评价计划id
     * @param selectProperties 查询字段
     * @return 提名意见过渡表
     */
    @Override
    public DynamicObject[] queryNominationMids(List<Long> employeeIds, long assessPlanId, String selectProperties) {
        QFilter qFilter = new QFilter("person", "in", employeeIds);
        // Both conditions must hold: person is in employeeIds and assessol equals the plan id.
        qFilter.and("assessol", "=", assessPlanId);
        return NominationMidRepository.queryNominationMids(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 根据评价计划id获取有多少条数据
     *
     * @param assessPlanId 评价计划id
     * @return 数据条数
     */
    @Override
    public int count(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        return NominationMidRepository.count(new QFilter[]{qFilter});
    }

    /**
     * 根据评价计划id、系统提拔建议获取有多少条数据
     *
     * @param assessPlanId 评价计划id
     * @return 数据条数
     */
    @Override
    public int countWithAdviceUp(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        // Counts only the records of the plan whose sysproadvice is APPLY_TYPE_UP.
        qFilter.and("sysproadvice", "=", SysProAdviceEnum.APPLY_TYPE_UP.getValue());
        return NominationMidRepository.count(new QFilter[]{qFilter});
    }

    /**
     * 根据评价计划id、状态获取有多少条数据
     *
     * @param assessPlanId 评价计划id
     * @return 数据条数
     */
    @Override
    public int countWaitComplete(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        // Counts the records of the plan whose status is not COMPLETE.
        qFilter.and("status", "!=", NominationMidStatusEnum.COMPLETE.getValue());
        return NominationMidRepository.count(new QFilter[]{qFilter});
    }

    /**
     * 根据条件过滤并返回指定数量
     *
     * @param selectProperties 选中字段
     * @param filters          过滤条件
     * @param count            数量
     * @return 提名意见过渡表
     */
    @Override
    public DynamicObject[] queryNominationMids(String selectProperties, QFilter[] filters, int count) {
        // The repository receives count together with the filters and the selected fields,
        // unchanged.
        return NominationMidRepository.queryNominationMids(selectProperties, filters, count);
    }

    /**
     * 过滤存在数据的人员
     *
     * @param selectProperties 查询字段
     * @param employeeIds      人员id集合
     * @param filters          过滤条件
     * @return 提名中间表人员id集合
     */
    @Override
    public Set<Long> queryNominationMidPersonByQFilter(String selectProperties, List<Long> employeeIds,
                                                       List<QFilter> filters) {
        QFilter employeeIdFilter = new QFilter("person", "in", employeeIds);
        // Every supplied filter is AND-combined into the person filter, so a row must match all of
        // them; an empty list leaves only the person condition.
        filters.forEach(employeeIdFilter::and);
        DynamicObject[] nominationMidDys = NominationMidRepository.queryNominationMids(selectProperties,
                new QFilter[]{employeeIdFilter});
        // Returns each distinct person.id once, and an empty result gives a new mutable HashSet.
        return ArrayUtils.isEmpty(nominationMidDys) ? new HashSet<>() :
                Stream.of(nominationMidDys).map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
    }

    /**
     * 根据评价计划id删除提名意见
     *
     * @param assessPlanId 评价计划id
     * @return 删除结果
     */
    @Override
    public int delete(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        // Removes all transition records of the plan and returns the repository's int result
        // unchanged.
        return NominationMidRepository.delete(new QFilter[]{qFilter});
    }
}
