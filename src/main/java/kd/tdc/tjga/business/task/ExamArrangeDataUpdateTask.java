/*
 * A scheduled task that moves exam-arrangement statuses to match the examine status of the decider
 * assessment records that point at them. It makes two passes: records marked already examined set
 * their arrangements to completed, and records marked terminated set their arrangements to
 * terminated. Each pass queries the matching records, collects the distinct arrangement ids they
 * reference, loads those arrangements, overwrites "examinestatus" and saves them.
 */
package kd.tdc.tjga.business.task;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.common.enums.DeciderStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定时更新 考试安排数据状态
 */
public class ExamArrangeDataUpdateTask extends AbstractTask {

    private static final String FIELD_EXAMSCHEDULE = "examschedule";

    /**
     * The arrangement id is read through the reference path "examschedule.id" on the decider
     * assessment record.
     */
    private static final String FIELD_EXAMSCHEDULE_ID = FIELD_EXAMSCHEDULE + ".id";

    /**
     * The completed pass runs before the terminated pass, so an arrangement linked to records in
     * both states ends the run as terminated.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // 已考试 状态的 考试安排需要更新为 已完成
        updateAlreadyExamArrangeDys(DeciderStatusEnum.ALREADY_EXAM.getValue(), ExamArrangeStatusEnum.COMPLETED.getStatus());

        // 已终止 状态的 考试安排需要更新为 已终止
        updateAlreadyExamArrangeDys(DeciderStatusEnum.ALREADY_TERMINATE.getValue(), ExamArrangeStatusEnum.TERMINATED.getStatus());
    }

    /**
     * 按考核状态更新 考试安排状态
     * @param deciderStatus 考核状态
     * @param examArrangeStatus 考试安排状态
     */
    private void updateAlreadyExamArrangeDys(String deciderStatus, String examArrangeStatus) {
        // 查询条件 考核状态
        QFilter qFilter = new QFilter("examinestatus", "=", deciderStatus);
        // Only records with exactly the given examine status are selected, and records already
        // processed in earlier runs match again, so every run re-saves the same status.
        DynamicObject[] deciderAssessDys = DeciderAssessRepository.query(
                String.join(",", "id", "examinestatus", FIELD_EXAMSCHEDULE_ID), new QFilter[]{qFilter});
        if(HRArrayUtils.isEmpty(deciderAssessDys)){
            return;
        }

        // 取有考试安排数据的考试安排ids
        Set<Long> examScheduleIds = Arrays.stream(deciderAssessDys)
                .filter(dy -> !HRObjectUtils.isEmpty(dy.get(FIELD_EXAMSCHEDULE)))
                .map(dy -> dy.getLong(FIELD_EXAMSCHEDULE_ID))
                .collect(Collectors.toSet());
        // Records without an arrangement reference are filtered out before ids are collected, and
        // a Set removes repeats when several records share one arrangement.
        if(CollectionUtils.isEmpty(examScheduleIds)){
            return;
        }

        // 查询考试安排数据
        QFilter idQfilter = new QFilter("id", "in", examScheduleIds);
        DynamicObject[] examScheduleDys = ExamArrangeRepository.queryExamArranges(
                String.join(",", "id", "examinestatus"), new QFilter[]{idQfilter});

        // Ids with no matching arrangement row are ignored; when none match, nothing is saved.
        if(HRArrayUtils.isEmpty(examScheduleDys)){
            return;
        }

        // 赋值更新数据
        Arrays.stream(examScheduleDys).forEach(examScheduleDy -> examScheduleDy.set("examinestatus", examArrangeStatus));

        // 更新数据
        ExamArrangeRepository.save(examScheduleDys);
    }
}
