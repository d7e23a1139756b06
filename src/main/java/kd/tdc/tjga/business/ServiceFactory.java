/*
 * Maps a service key to a fully qualified class name and builds a fresh instance of that class by
 * reflection on each lookup. The table is filled once in the static block. Keys are either simple
 * interface or class names, used by the Class overload, or business identifiers such as
 * tjga_datareview, which ActivityConsumer passes in as bindBizKey. Both overloads end in
 * getService(String). That method does no caching, so two calls with the same key return two
 * separate objects.
 */
package kd.tdc.tjga.business;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description: 这里取类名
 */
public class ServiceFactory {

	/**
	 * Key to implementation class name. Only the static block writes to it; the two lookups below
	 * only read it. The initial capacity is 16, and the map grows past that because the block adds
	 * many more entries.
	 */
	private static Map<String, String> SERVICE_MAP = new HashMap<>(16);

	static {
		SERVICE_MAP.put("IRankStandardAppService",
				"kd.tdc.tjga.business.application.impl.config.RankStandardAppService");
		SERVICE_MAP.put("ICommonAppService", "kd.tdc.tjga.business.application.impl.common.CommonAppService");
		SERVICE_MAP.put("DataReviewApplicationService",
				"kd.tdc.tjga.business.application.datareview.DataReviewApplicationService");
		SERVICE_MAP.put("DataReviewQuickFormService", "kd.tdc.tjga.business.formservice.DataReviewQuickFormService");
		SERVICE_MAP.put("ResultApprovalApplicationService",
				"kd.tdc.tjga.business.application.resultapproval.ResultApprovalApplicationService");
		SERVICE_MAP.put("InitApprovalApplicationService",
				"kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService");
		SERVICE_MAP.put("IApplyMaterialService",
				"kd.tdc.tjga.business.domain.service.impl.applymatarial.ApplyMaterialService");
		SERVICE_MAP.put("InitApprovalFormService", "kd.tdc.tjga.business.formservice.InitApprovalFormService");
		SERVICE_MAP.put("AdjustResolutionResultFormService",
				"kd.tdc.tjga.business.formservice.AdjustResolutionResultFormService");
		SERVICE_MAP.put("ResultNoticeApplicationService",
				"kd.tdc.tjga.business.application.resultnotice.ResultNoticeApplicationService");
		SERVICE_MAP.put("TJGARecordService",
				"kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService");
		SERVICE_MAP.put("ExamScheduleBatchConfirmFormService",
				"kd.tdc.tjga.business.domain.service.impl.exam.schedule.ExamScheduleBatchConfirmFormService");
		SERVICE_MAP.put("JobAssessApplicationService",
				"kd.tdc.tjga.business.application.jobassessapply.JobAssessApplicationService");
		SERVICE_MAP.put("ExamAssessApplicationService",
				"kd.tdc.tjga.business.application.exam.ExamAssessApplicationService");
		SERVICE_MAP.put("DeciderAssessApplicationService",
				"kd.tdc.tjga.business.application.exam.DeciderAssessApplicationService");
		SERVICE_MAP.put("AssessPlanApplicationService",
				"kd.tdc.tjga.business.application.assessplan.AssessPlanApplicationService");
		SERVICE_MAP.put("TerminateFlowFormService",
				"kd.tdc.tjga.business.formservice.TerminateFlowFormService");
		SERVICE_MAP.put("ModifiationFormService","kd.tdc.tjga.business.formservice.ModifiationFormService");
		SERVICE_MAP.put("NodifiationFormService","kd.tdc.tjga.business.formservice.NodifiationFormService");
		// A few values point into the kd.tdc.tdcs.bussiness packages. Class.forName below must be
		// able to load them from this module's class loader, or the lookup fails with the wrapped
		// exception.
		SERVICE_MAP.put("FormCommonService", "kd.tdc.tdcs.bussiness.formservice.FormCommonService");
		SERVICE_MAP.put("ExamArrangeApplicationService",
				"kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService");
		SERVICE_MAP.put("IApprovalManageAppService", "kd.tdc.tjga.business.application.impl.approval.ApprovalManageAppService");
		SERVICE_MAP.put("AssessPlanBatchEndConfirmFormService", "kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanBatchEndConfirmFormService");
		SERVICE_MAP.put("IHbjmDomainService",
				"kd.tdc.tjga.business.domain.service.impl.hbjm.HbjmDomainService");
		SERVICE_MAP.put("IHrtiDomainService",
				"kd.tdc.tjga.business.domain.service.impl.hrti.HrtiDomainService");
		SERVICE_MAP.put("IRankStandardDomainService",
				"kd.tdc.tjga.business.domain.service.impl.config.RankStandardDomainService");
		SERVICE_MAP.put("IEligibilityDomainService",
				"kd.tdc.tjga.business.domain.service.impl.config.EligibilityDomainService");
		SERVICE_MAP.put("IReviewFormDomainService",
				"kd.tdc.tjga.business.domain.service.impl.config.ReviewFormDomainService");
		SERVICE_MAP.put("MessageService", "kd.tdc.tdcs.bussiness.application.external.MessageService");
		SERVICE_MAP.put("HrpiService","kd.tdc.tdcs.bussiness.application.external.HrpiService");
		SERVICE_MAP.put("DataReviewEntityService", "kd.tdc.tjga.business.domain.datareview.entityservice.DataReviewEntityService");
		SERVICE_MAP.put("DataReviewDomainService", "kd.tdc.tjga.business.domain.datareview.service.DataReviewDomainService");
	SERVICE_MAP.put("IHrpiDomainService", "kd.tdc.tjga.business.domain.service.impl.hrpi.HrpiDomainService");
	SERVICE_MAP.put("IHaosDomainService", "kd.tdc.tjga.business.domain.service.impl.haos.HaosDomainService");
	SERVICE_MAP.put("ITdcsDomianService", "kd.tdc.tjga.business.domain.service.impl.tdcs.TdcsDomianService");
	SERVICE_MAP.put("INominationDomainService", "kd.tdc.tjga.business.domain.service.impl.assessplan.NominationDomainService");
	SERVICE_MAP.put("INominationMidDomainService", "kd.tdc.tjga.business.domain.service.impl.assessplan.NominationMidDomainService");
	SERVICE_MAP.put("IAssessPlanDomainService", "kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanDomainService");
	SERVICE_MAP.put("IPromotionDomainService", "kd.tdc.tjga.business.domain.service.impl.assessplan.PromotionDomainService");
	SERVICE_MAP.put("ResultApprovalDomainService", "kd.tdc.tjga.business.domain.resultapproval.service.ResultApprovalDomainService");
	SERVICE_MAP.put("InitApprovalDomainService", "kd.tdc.tjga.business.domain.resultapproval.service.InitApprovalDomainService");
	
	SERVICE_MAP.put("InitApprovalEntityService", "kd.tdc.tjga.business.domain.resultapproval.entityservice.InitApprovalEntityService");
	SERVICE_MAP.put("ResultApprovalEntityService", "kd.tdc.tjga.business.domain.resultapproval.entityservice.ResultApprovalEntityService");
	SERVICE_MAP.put("ResultNoticeDomainService", "kd.tdc.tjga.business.domain.resultnotice.service.ResultNoticeDomainService");
	SERVICE_MAP.put("ResultNoticeEntityService", "kd.tdc.tjga.business.domain.resultnotice.entityservice.ResultNoticeEntityService");
		SERVICE_MAP.put("AssessPlanBatchConfirmFormService","kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanBatchConfirmFormService");
		SERVICE_MAP.put("IJobRankApplyDomainService","kd.tdc.tjga.business.domain.service.impl.rankapply.JobRankApplyDomainService");
		SERVICE_MAP.put("AssessPlanBatchDeleteConfirmFormService","kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanBatchDeleteConfirmFormService");
		SERVICE_MAP.put("IApprovalManageDomainService","kd.tdc.tjga.business.domain.service.impl.approvalmanage.ApprovalManageDomainService");
		SERVICE_MAP.put("CommOrgApplicationService","kd.tdc.tdcs.bussiness.application.CommOrgApplicationService");
		SERVICE_MAP.put("ChgService","kd.tdc.tjga.business.application.external.ChgService");
		SERVICE_MAP.put("EligibilityApplicationService","kd.tdc.tjga.business.application.eligibility.EligibilityApplicationService");
	    // From here on, keys are business identifiers rather than type names, and ActivityConsumer
	    // casts whatever they produce to IAcivityInterface. Several keys share one class. For
	    // example, tjga_cerapply, tjga_initapprovalitem and tjga_nopermapproval all create
	    // JobAssessCerApplyApplicationService.
	    SERVICE_MAP.put("tjga_datareview", "kd.tdc.tjga.business.application.datareview.DataReviewApplicationService");
		SERVICE_MAP.put("tjga_examschedule", "kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService");
		SERVICE_MAP.put("tjga_initapproval", "kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService");
		SERVICE_MAP.put("tjga_empapply", "kd.tdc.tjga.business.application.jobassessapply.JobAssessEmpApplyApplicationService");
		SERVICE_MAP.put("tjga_cerapply", "kd.tdc.tjga.business.application.jobassessapply.JobAssessCerApplyApplicationService");
		SERVICE_MAP.put("tjga_initapprovalitem", "kd.tdc.tjga.business.application.jobassessapply.JobAssessCerApplyApplicationService");
		SERVICE_MAP.put("tjga_nopermapproval", "kd.tdc.tjga.business.application.jobassessapply.JobAssessCerApplyApplicationService");
		SERVICE_MAP.put("tjga_deciderassess", "kd.tdc.tjga.business.application.exam.DeciderAssessApplicationService");
		SERVICE_MAP.put("tjga_examineassess", "kd.tdc.tjga.business.application.exam.ExamAssessApplicationService");
	}

	/**
	 * 根据service的Class对象获取服务实例（接口或者实现类）
	 */
	public static <T> T getService(Class<T> clazz) {
		// getSimpleName drops the package, so two types with the same simple name in different
		// packages resolve to the same entry. The (T) cast is erased at runtime. If the mapped
		// class does not match clazz, the ClassCastException appears where the caller assigns the
		// result, not inside this method.
		return (T) getService(clazz.getSimpleName());
	}

	/**
	 * 根据serviceName获取对应的服务实例
	 */
	public static Object getService(String serviceName) {
		// An unknown key, a null key or a key with different letter case all return null here,
		// because HashMap matching is exact.
		String className = SERVICE_MAP.get(serviceName);
		if (className == null) {
			// The message text comes from the resource key ServiceFactory_0 in tdc-tjga-business.
			// The %s is filled with the requested key. Locale.ROOT keeps the formatting
			// independent of the default locale.
			throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "tdc-tjga-business", new Object[0]), serviceName));
		}
		try {
			// forName loads the class and runs its static initializer on first use.
			Class clz = Class.forName(className);
			// The class needs an accessible no-argument constructor. Every call builds a new
			// object, so service instances do not share instance fields between lookups.
			return clz.newInstance();
		} catch (Exception exp) {
			// Every reflective failure is wrapped with the same not-found message, with the
			// original exception kept as the cause. This covers a missing class, a missing or
			// inaccessible constructor, an abstract class or interface, and an exception thrown by
			// the constructor.
			throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "tdc-tjga-business", new Object[0]), serviceName), exp);
		}
	}

}
