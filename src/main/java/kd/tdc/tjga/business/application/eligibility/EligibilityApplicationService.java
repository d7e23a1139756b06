/*
 * Flags or clears the exception marker on current eligibility records whose job-grade rows no
 * longer match the job grade scheme they reference. It loads enabled, current-version records with
 * status C, then loads the schemes those records point to, and compares each record's rows with
 * the scheme's rows through isJobGradesChanged. When that result disagrees with the stored flag, a
 * copy with today's start date and the corrected flag is queued. All queued copies are saved
 * together as new versions through the history model controller.
 */
package kd.tdc.tjga.business.application.eligibility;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.EligibilityRepository;
import kd.tdc.tjga.business.domain.repository.HbjmRepository;

/**
 * 任职资格应用服务
 */
public class EligibilityApplicationService {

    private static final Log LOGGER = LogFactory.getLog(EligibilityApplicationService.class);

    /**
     * 新版本-是否存在异常-更新/新增
     */
    public void updateEligibilityIsExistException(){
        // Any exception raised inside, including the failed-save exception below, is logged and
        // replaced by one generic business exception, so callers never see the history model's
        // error message.
        try {
            QFilter statusFilter = new QFilter("status", QCP.equals, "C");
            QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
            QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, '1');

            DynamicObject[] eligibilityDys = EligibilityRepository.queryEligibilitys("",
                    new QFilter[]{statusFilter, enableFilter, isCurrentVersionFilter});

            // Records with scheme id 0 have no scheme reference, so they are left out here and
            // again in the loop below and are never versioned.
            Set<Long> jobGradeScmIds = Arrays.stream(eligibilityDys)
                    .filter(eligibilityDy -> eligibilityDy.getLong("jobgradescmhr.id") != 0)
                    .map(eligibilityDy -> eligibilityDy.getLong("jobgradescmhr.id")).collect(Collectors.toSet());

            // 查询所有原始职等
            DynamicObject[] jobGradeScmDys = HbjmRepository.queryJobScmByFilter("", new QFilter[]{new QFilter("id", "in", jobGradeScmIds)});

            // 根据id获取原始职等
            Map<Long, DynamicObjectCollection> scmToJobGradesMap = Arrays.stream(jobGradeScmDys)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDynamicObjectCollection("entryentity")));

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tjga_eligibility");
            // Holds the new version objects; nothing is saved until the loop has finished.
            DynamicObjectCollection newVersionDys = new DynamicObjectCollection();

            Arrays.stream(eligibilityDys).filter(eligibilityDy -> eligibilityDy.getLong("jobgradescmhr.id") != 0).forEach(eligibilityDy -> {
                DynamicObjectCollection eligibilityEntryDys = eligibilityDy.getDynamicObjectCollection("eligibilityentry");

                // 获取原有的职等
                DynamicObjectCollection originalJobGradeDys = scmToJobGradesMap.get(eligibilityDy.getLong("jobgradescmhr.id"));

                // 是否存在异常
                String isExistException = eligibilityDy.getString("isexistexception");

                // 职等或序号有变更则新增标记为存在异常的版本，否则新增取消异常标记的版本
                if (isJobGradesChanged(eligibilityEntryDys, originalJobGradeDys)){
                    // The record is already flagged as abnormal, so no new version is needed; this
                    // return only skips the current record.
                    if (HRStringUtils.equals(isExistException,"1")){
                        return;
                    }
                    // 复制
                    DynamicObject newEligibilityDy = serviceHelper.generateEmptyDynamicObject();
                    // The copy leaves out the fields from ignoreFields, so the object becomes a
                    // fresh version; its start date is then set to now.
                    HRDynamicObjectUtils.copy(eligibilityDy, newEligibilityDy, ignoreFields());
                    newEligibilityDy.set("bsed", new Date());
                    newEligibilityDy.set("isexistexception", "1");
                    newVersionDys.add(newEligibilityDy);
                } else {
                    // An empty or 0 flag already means no exception, so an unchanged record gets a
                    // new version only when its flag holds some other value, such as 1.
                    if (HRStringUtils.isEmpty(isExistException) || HRStringUtils.equals(isExistException,"0")){
                        return;
                    }
                    // 复制
                    DynamicObject newEligibilityDy = serviceHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(eligibilityDy, newEligibilityDy, ignoreFields());
                    newEligibilityDy.set("bsed", new Date());
                    newEligibilityDy.set("isexistexception", "0");
                    newVersionDys.add(newEligibilityDy);
                }

            });

            // Skipped when every flag already matches, so the history model is called only for
            // real changes; all copies go in one call and take effect immediately.
            if (newVersionDys.size() > 0){
                HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
                hisVersionParamBo.setEffImmediately(true);
                hisVersionParamBo.setEntityNumber("tjga_eligibility");
                hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
                hisVersionParamBo.setHisDyns(newVersionDys.toArray(new DynamicObject[0]));
                HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                String code = response.getCode();
                // Any code other than the success code raises the returned error message, which
                // the catch below then replaces.
                if (!HRStringUtils.equals(code, EnumResponseCode.SUCCESS.getCode())){
                    throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("调用历史模型接口失败:%s",
                            "EligibilityApplicationService_0", "tdc-tjga-business", new Object[0]), response.getErrorMessage()));
                }
            }
        } catch (Exception exception) {
            LOGGER.error("updateEligibilityIsExistException-error:", exception);
            throw new KDBizException(ResManager.loadKDString("检查是否存在异常失败，请处理",
                    "EligibilityApplicationService_1", "tdc-tjga-business", new Object[0]));
        }
    }

    /**
     * 校验原始职等记录是否有变化
     */
    private boolean isJobGradesChanged(DynamicObjectCollection eligibilityEntryDys, DynamicObjectCollection originalJobGradeDys) {
        // A differing row count counts as a change; for example, three scheme rows against two
        // eligibility rows returns true before any ids are compared.
        if (eligibilityEntryDys.size() != originalJobGradeDys.size()) {
            return true;
        }
        // Scheme rows are keyed by their own row id, which eligibility rows reference through
        // jobgradevid.id.
        Map<Long, DynamicObject> idToEntryDysMaps = originalJobGradeDys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        for (DynamicObject eligibilityEntryDy : eligibilityEntryDys) {
            DynamicObject currJobGrade = idToEntryDysMaps.get(eligibilityEntryDy.getLong("jobgradevid.id"));
            // A row counts as unchanged only if its referenced scheme row exists and has the same
            // seq. For example, scheme rows 501/seq 1 and 502/seq 2 against eligibility rows
            // 501/seq 1 and 502/seq 3 return true, while equal seqs on every row return false.
            if (currJobGrade != null && currJobGrade.getInt("seq") == eligibilityEntryDy.getInt("seq")) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 排除字段
     */
    private Set<String> ignoreFields(){
        // The listed fields are not copied, so a new version does not carry the source record's
        // id, current-version mark, source version or effective dates; the caller sets bsed again.
        Set<String> ignoreFields = new HashSet<>();
        ignoreFields.add("id");
        ignoreFields.add("iscurrentversion");
        ignoreFields.add("sourcevid");
        ignoreFields.add("bsed");
        ignoreFields.add("firstbsed");
        ignoreFields.add("bred");
        return ignoreFields;
    }

}
