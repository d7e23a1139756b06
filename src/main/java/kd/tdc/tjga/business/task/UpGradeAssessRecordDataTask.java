/*
 * Re-syncs assessment records in two passes through TJGARecordService.upGradeSync. The first pass
 * takes records missing their plan id, number or name and re-syncs the apply bills they belong to.
 * The second pass takes records without an enable date, keeps those whose assessment plan is
 * COMPLETED, and re-syncs their distinct apply bills. Both passes read through
 * TJGARecordRepository and pass data along only in local lists.
 */
package kd.tdc.tjga.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.business.domain.repository.AssessPlanRepository;
import kd.tdc.tjga.business.domain.repository.tdcs.TJGARecordRepository;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;

/**
 * @Description: 更新考核记录表考核方案数据的定时任务
 */
public class UpGradeAssessRecordDataTask extends AbstractTask {

	/**
	 * 考核记录服务
	 */
	private static final TJGARecordService TJGA_RECORD_SERVICE = ServiceFactory.getService(TJGARecordService.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		// A record qualifies when any one of the three fields holds its unset value: an id of 0,
		// or a number or name equal to a single space.
		QFilter emptyPlanIdFilter = new QFilter("assessplanid", QCP.equals, 0L);
		QFilter emptyPlanNumberFilter = new QFilter("assessplannumber", QCP.equals, " ");
		QFilter emptyPlanNameFilter = new QFilter("assessplanname", QCP.equals, " ");
		QFilter needSynFilter = emptyPlanIdFilter.or(emptyPlanNumberFilter).or(emptyPlanNameFilter);
		String needSyncApplyBillFieldS = "applybillid";
		// Matching records may share an apply bill, so the id list can hold duplicates; it is
		// passed to upGradeSync as is, which re-syncs without touching the sync status.
		DynamicObject[] firstNeedSynTJGARecordS = TJGARecordRepository.query(needSyncApplyBillFieldS, new QFilter[] {needSynFilter});
		List<Long> firstNeedSynApplyBillIds = Arrays.stream(firstNeedSynTJGARecordS).map(record -> record.getLong(needSyncApplyBillFieldS)).collect(Collectors.toList());
		TJGA_RECORD_SERVICE.upGradeSync(firstNeedSynApplyBillIds);

		//查询未设置生效日期的考核记录
		QFilter enableDateFilter = new QFilter("enabledate", QCP.is_null, null);
		String selectFieldS = String.join(",", Arrays.asList("assessplanid", "applybillid"));
		DynamicObject[] allNeedSynTJGARecordS = TJGARecordRepository.query(selectFieldS, new QFilter[] {enableDateFilter});
		// Plan ids are collected once per record, so they may repeat; the IN filter below reduces
		// them to the matching plans.
		List<Long> needSynPlanIdS = Arrays.stream(allNeedSynTJGARecordS).map(record -> record.getLong("assessplanid")).collect(Collectors.toList());
		QFilter planIdFilter = new QFilter("id", QCP.in, needSynPlanIdS);
		QFilter planStatusFilter = new QFilter("planstatus", QCP.equals, AssessPlanStatusEnum.COMPLETED.getValue());

		// A plan comes back only if it is among these ids and is COMPLETED, so records whose plans
		// have any other status drop out of the second pass.
		DynamicObject[] needSynPlanS = AssessPlanRepository.queryAssessPlans("id", new QFilter[] {planIdFilter, planStatusFilter});
		List<Long> needSynPlanIds = Arrays.stream(needSynPlanS).map(plan -> plan.getLong("id")).collect(Collectors.toList());

		// A record keeps its apply bill only if its plan id is in the completed set, and distinct
		// drops repeats: three records on bill 7 yield a single 7.
		List<Long> upGradeApplyBillIds = Arrays.stream(allNeedSynTJGARecordS).filter(p -> needSynPlanIds.contains(p.getLong("assessplanid"))).map(p -> p.getLong("applybillid")).distinct().collect(Collectors.toList());
		TJGA_RECORD_SERVICE.upGradeSync(upGradeApplyBillIds);
	}
}
