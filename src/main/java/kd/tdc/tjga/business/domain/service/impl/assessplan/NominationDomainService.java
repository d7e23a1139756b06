/*
 * Domain operations for nominations and their entries, most of which build QFilters and delegate
 * to NominationRepository. The main path is savePromotionDys, which loads the pushed entries of
 * the given nominations and groups them by promotion handler and administrative organization. It
 * creates one tjga_promotion per group and one tjga_promotionentry per entry, copied through a
 * field map. It also marks the nominations as distributed and saves nominations, promotions and
 * entries in that order. sendMessageToProhandlers reads promotions back by nomination id and
 * messages each promotion's handler, so it finds them only after savePromotionDys has saved them.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.FieldMapMangerApplicationService;
import kd.tdc.tjga.business.application.common.SendMessageService;
import kd.tdc.tjga.business.domain.repository.NominationRepository;
import kd.tdc.tjga.business.domain.repository.PromotionEntryRepository;
import kd.tdc.tjga.business.domain.repository.PromotionRepository;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;

/**
 * 提名实体领域服务
 */
public class NominationDomainService implements INominationDomainService {

    /**
     * Id of the field map that copyByFieldMap uses to copy tjga_nominationentry fields into
     * tjga_promotionentry fields, passed together with those two entity names.
     */
    private static final long FIELD_MAP_ID = 1736309716960911360L;

    /**
     * 保存提名
     *
     * @param nominationDy 提名动态对象
     * @return 提名id
     */
    @Override
    public long save(DynamicObject nominationDy) {
        return NominationRepository.save(nominationDy);
    }

    /**
     * 查询评价计划的提名信息
     *
     * @param assessPlanId     评价计划id
     * @param selectProperties 查询字段
     * @return 提名动态对象，不存在时为null
     */
    @Override
    public DynamicObject queryNominationByAssessPlan(Long assessPlanId, String selectProperties) {
        QFilter qFilter = new QFilter("assessplan", "=", assessPlanId);
        DynamicObject[] nominations = NominationRepository.queryNominations(selectProperties, new QFilter[]{qFilter});
        // When a plan has several nominations only the first match is returned; when it has none
        // the result is null.
        return ArrayUtils.isEmpty(nominations) ? null : nominations[0];
    }

    /**
     * 过滤评价计划的提名主键
     *
     * @param assessPlanIds 评价计划id集合
     * @return nominationMainIds 提名主键
     */
    @Override
    public Set<Long> queryNominationMainIds(List<Long> assessPlanIds) {
        QFilter qFilter = new QFilter("assessplan", "in", assessPlanIds);
        DynamicObject[] nominations = NominationRepository.queryNominations("id", new QFilter[]{qFilter});
        // Returns a new mutable HashSet when nothing matches, and duplicate ids collapse in the
        // set.
        return ArrayUtils.isEmpty(nominations) ? new HashSet<>() :
                Stream.of(nominations).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 过滤人员在提名信息中的条目
     *
     * @param employeeIds        人员id集合
     * @param nominationMainIds 提名信息id集合
     * @return map，key是人员id，value是提名信息条目信息
     */
    @Override
    public Map<Long, DynamicObject> queryEmployeeIdsInEntry(List<Long> employeeIds,
                                                            Collection<Long> nominationMainIds) {
        // An entry is kept only if its person is in employeeIds, its nomination is in
        // nominationMainIds and its ispush is "1".
        QFilter qFilter = new QFilter("person", "in", employeeIds);
        qFilter.and("nomination", "in", nominationMainIds);
        // 是否下推
        qFilter.and("ispush", "=", "1");
        String properties = "person,nomination";
        DynamicObject[] nominationEntrys = NominationRepository.queryNominationEntry(properties,
                new QFilter[]{qFilter});
        // Keyed by person.id. When one person appears in several pushed entries, the merge
        // function keeps the entry met later; for example, person 7 in entries A then B maps to B.
        // An empty result gives an immutable empty map.
        return ArrayUtils.isEmpty(nominationEntrys)? Collections.emptyMap() :
                Stream.of(nominationEntrys).collect(Collectors.toMap(dy -> dy.getLong("person.id"),
                Function.identity(), (oldValue, newValue) -> newValue));
    }

    /**
     * 保存提名详情
     *
     * @param nominationEntrys 提名信息
     */
    @Override
    public Object[] saveEntry(DynamicObjectCollection nominationEntrys) {
        return NominationRepository.saveEntry(nominationEntrys);
    }

    /**
     * 依据过滤条件查询提名信息
     *
     * @param selectProperties 查询字段
     * @param qFilter          过滤条件
     * @return 提名动态对象数组
     */
    @Override
    public DynamicObject[] queryNominations(String selectProperties, QFilter qFilter) {
        return NominationRepository.queryNominations(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 依据主键查询提名
     *
     * @param selectProperties 查询字段
     * @param pk               主键
     * @return 提名动态对象
     */
    @Override
    public DynamicObject queryNominationById(String selectProperties, Object pk) {
        return NominationRepository.queryNominationById(selectProperties, pk);
    }

    /**
     * 保存提名和提拔
     *
     * @param nominationDys 提名动态对象数组
     */
    @Override
    public void savePromotionDys(DynamicObject[] nominationDys) {
        // 根据提名信息查询已下推的提名条目
        List<Long> nominationIds = Arrays.stream(nominationDys)
                .map(nominationDy -> nominationDy.getLong("id")).collect(Collectors.toList());
        // Only entries with ispush "1" become promotion entries; nominations without any such
        // entry get no entry list in the grouping map below.
        QFilter qFilter = new QFilter("nomination.id", "in", nominationIds);
        qFilter.and(new QFilter("ispush", "=", "1"));
        DynamicObject[] pushedEntryDys = queryNominationsEntry(null, qFilter);
        // 根据提名id分组提名条目
        Map<Long, List<DynamicObject>> nominationIdToEntryDys =
                Arrays.stream(pushedEntryDys).collect(Collectors.groupingBy(dy -> dy.getLong("nomination.id")));

        HRBaseServiceHelper promotionServiceHelper = new HRBaseServiceHelper("tjga_promotion");
        HRBaseServiceHelper promotionEntryServiceHelper = new HRBaseServiceHelper("tjga_promotionentry");
        DynamicObjectCollection promotionDyCol = new DynamicObjectCollection();
        DynamicObjectCollection promotionEntryDyCol = new DynamicObjectCollection();
        // 生成提拔，修改提名信息
        Arrays.stream(nominationDys).forEach(nominationDy -> {
            String basedOn = nominationDy.getString("assessplan.basedon");
            // Any basedon other than the LEVEL code, including null, selects the job grade fields;
            // only LEVEL selects the job level fields.
            boolean isBasedOnGrade = !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
            // 推荐和系统职务级别字段名
            String supField = isBasedOnGrade ? "supjobgrade" : "supjoblevel";
            String sysField = isBasedOnGrade ? "sysjobgrade" : "sysjoblevel";
            // 分配状态：已分配
            nominationDy.set("dstributestatus", "1");
            nominationDy.set("pushtime", new Date());
            nominationDy.set("issueperson", RequestContext.get().getCurrUserId());
            nominationDy.set("procondition", "1");
            DynamicObject assessPlanDy = nominationDy.getDynamicObject("assessplan");
            // talorg takes the plan's org id, so each nomination must carry its assessplan with
            // org and name loaded.
            nominationDy.set("talorg", assessPlanDy.getLong("org.id"));
            List<DynamicObject> nominationsEntrys = nominationIdToEntryDys.get(nominationDy.getLong("id"));
            // conpronum counts all pushed entries of this nomination, whatever their advice.
            nominationDy.set("conpronum", nominationsEntrys.size());
            // 根据提拔处理人、行政组织分组
            Map<String, List<DynamicObject>> prohandlerToNominationsEntrysMap =
                    nominationsEntrys.stream().collect(Collectors.groupingBy(entryDy ->
                            entryDy.getString("prohandlersys.id") + "-"
                                    + entryDy.getString("adminorg.id") + "-"
                                    + entryDy.getString("adminorg.name")));
            // The list is built from the same map whose size sets the id count, so promotionIds[i]
            // belongs to the group at prohandlerInfoList.get(i).
            List<String> prohandlerInfoList = new ArrayList<>(prohandlerToNominationsEntrysMap.keySet());
            // 生成提拔主表id
            long[] promotionIds = ORM.create().genLongIds("tjga_promotion", prohandlerToNominationsEntrysMap.size());
            String assessPlanName = assessPlanDy.getString("name");
            // 生成提拔
            for (int i = 0; i < prohandlerInfoList.size(); i++) {
                // A key such as "1001-2002-Sales-East" splits into handler "1001", org "2002" and
                // the name "Sales-East", giving a promotion named after the plan followed by
                // "-Sales-East".
                String prohandlerInfo = prohandlerInfoList.get(i);
                // 限定为三段，组织名称中的"-"保留在最后一段
                String[] prohandlerInfos = prohandlerInfo.split("-", 3);
                DynamicObject promotionDy = promotionServiceHelper.generateEmptyDynamicObject();
                promotionDy.set("id", promotionIds[i]);
                // The localized pattern is formatted in place for every locale key, filling in the
                // plan name and then the last key segment.
                LocaleString nameLocalString = ResManager.getLocaleString("%1$s-%2$s", "NominationDomainService_0",
                        "tdc-tjga-business");
                nameLocalString.keySet().forEach((String key) -> {
                    nameLocalString.put(key, String.format(nameLocalString.get(key), assessPlanName,
                            prohandlerInfos[prohandlerInfos.length - 1]));
                });
                // 提拔单名称：评价计划名称-行政组织名称
                promotionDy.set("name", nameLocalString);
                // 审批状态
                promotionDy.set("prostatus", "10");
                // The second key segment is the adminorg id and the first is the promotion handler
                // id.
                promotionDy.set("org", prohandlerInfos[1]);
                promotionDy.set("assessplan", assessPlanDy.getLong("id"));

                // 提拔人数
                List<DynamicObject> nominationsEntryDys = prohandlerToNominationsEntrysMap.get(prohandlerInfo);
                List<DynamicObject> promoDys = nominationsEntryDys.stream().filter(entryDy ->
                                HRStringUtils.equals(entryDy.getString("sysproadvice"),
                                        SysProAdviceEnum.APPLY_TYPE_UP.getValue()))
                        .collect(Collectors.toList());
                // personnum counts every entry in the group, while syspronum and suppronum both
                // start as the count of entries whose sysproadvice is APPLY_TYPE_UP; for example,
                // 5 entries with 2 up give 5, 2 and 2.
                promotionDy.set("personnum", nominationsEntryDys.size());
                promotionDy.set("syspronum", promoDys.size());
                promotionDy.set("suppronum", promoDys.size());
                promotionDy.set("nomination", nominationDy.getLong("id"));
                // 提拔处理人
                promotionDy.set("handler", prohandlerInfos[0]);
                // Promotions are only collected here; nothing is saved until every nomination has
                // been processed.
                promotionDyCol.add(promotionDy);

                // 生成提拔条目
                DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance()
                        .getFieldCollectionByFieldMap("tjga_nominationentry", "tjga_promotionentry",
                                FIELD_MAP_ID);
                for (DynamicObject nominationsEntryDy : nominationsEntryDys) {
                    DynamicObject promotionEntryDy = promotionEntryServiceHelper.generateEmptyDynamicObject();
                    // Each entry points to the pre-generated promotion id, which lets entries be
                    // built before any promotion is saved.
                    promotionEntryDy.set("promotion", promotionDy.getLong("id"));
                    // 按字段映射复制
                    FieldMapMangerApplicationService.getInstance().copyByFieldMap(nominationsEntryDy, promotionEntryDy,
                            fieldMapCollection);
                    // 系统提拔建议不为其他时，带出推荐信息
                    String sysAdvice = nominationsEntryDy.getString("sysproadvice");
                    // For any advice other than APPLY_TYPE_OTHER, supadvice, supjob and the grade
                    // or level field chosen above are set after the mapped copy, so they override
                    // whatever the copy wrote to them. With OTHER the copied values stay.
                    if (!HRStringUtils.equals(sysAdvice, SysProAdviceEnum.APPLY_TYPE_OTHER.getValue())) {
                        promotionEntryDy.set("supadvice", sysAdvice);
                        // 推荐职位
                        promotionEntryDy.set("supjob", nominationsEntryDy.get("currjob"));
                        // The recommended value mirrors the system one: sysjobgrade goes to
                        // supjobgrade, or sysjoblevel goes to supjoblevel.
                        promotionEntryDy.set(supField, nominationsEntryDy.get(sysField));
                    }
                    promotionEntryDyCol.add(promotionEntryDy);
                }
            }
        });
        // The save order is nominations first, then promotions, then promotion entries.
        NominationRepository.save(nominationDys);
        PromotionRepository.save(promotionDyCol.toArray(new DynamicObject[0]));
        PromotionEntryRepository.save(promotionEntryDyCol.toArray(new DynamicObject[0]));
    }

    /**
     * 查询提名条目信息
     *
     * @param selectProperties 查询字段
     * @param qFilter          过滤条件
     * @return 提名条目动态对象数组
     */
    @Override
    public DynamicObject[] queryNominationsEntry(String selectProperties, QFilter qFilter) {
        return NominationRepository.queryNominationEntry(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 保存提名条目
     *
     * @param nominationEntrys 提名条目对象
     */
    @Override
    public void saveEntry(DynamicObject[] nominationEntrys) {
        NominationRepository.saveEntry(nominationEntrys);
    }

    /**
     * 给提拔处理人发消息
     *
     * @param nominationDys 提名动态对象数组
     */
    @Override
    public void sendMessageToProhandlers(DynamicObject[] nominationDys) {
        // 查询提拔
        List<Long> nominationIds = Arrays.stream(nominationDys)
                .map(nominationDy -> nominationDy.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("nomination.id", "in", nominationIds);
        // Finds every promotion linked to the given nominations, including any created earlier for
        // the same nominations.
        DynamicObject[] promotionDys = PromotionRepository.queryByQFilter("", new QFilter[]{qFilter});
        // 发送消息
        Arrays.stream(promotionDys).forEach(promotionDy -> {
            // Each promotion produces its own message addressed to its single handler user; the
            // promotion id is passed both as the first argument and next to the tjga_promotion
            // entity name.
            List<Long> userIds = new ArrayList<>(1);
            long handlerId = promotionDy.getLong("handler.id");
            userIds.add(handlerId);
            SendMessageService.sendTemplateMessage(promotionDy.getLong("id"),
                    "tjga_sendnomination", promotionDy.getLong("id"), "tjga_promotion", userIds, null);
        });
    }
}
