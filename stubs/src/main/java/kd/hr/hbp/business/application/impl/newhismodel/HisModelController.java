// Stand-in for the host platform's HisModelController: saves new versions of history-model entities in the store; a new version becomes current and the previous current version of the same boid stops being current.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

/**
 * 历史模型 (history model).
 * <p>
 * 版本行字段 (fields of a version row): boid (业务对象 id), iscurrentversion ("1" 当前版本), sourcevid, bsed (生效),
 * bred (失效), firstbsed (首次生效)。约定 (conventions here):
 * <ul>
 * <li>业务对象的首个版本 id 即 boid；新对象（boid 为 0）的 boid 取自身 id (the first version's id is the boid).</li>
 * <li>版本行的 sourcevid 是它自己的 id；boid 行的 sourcevid 始终指向当前版本
 * (a version's sourcevid is its own id; the boid row's sourcevid always names the current version).</li>
 * <li>新版本立即生效 (effImmediately) 或生效日不晚于现在时成为当前版本，同 boid 的原当前版本不再是当前版本，其 bred 为新版本的 bsed
 * (a new version effective now becomes current; the previous current version of its boid stops being current and ends at the new bsed).</li>
 * </ul>
 */
public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /**
     * 版本变更 (version change).
     *
     * @param param 实体编码、操作类型 (仅 SAVE_VERSION)、新版本数据 (entity, operation: SAVE_VERSION only, new versions)
     * @return 成功或失败及原因 (success, or failure with its reason)
     */
    public synchronized HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        String entity = param.getEntityNumber();
        if (entity == null || entity.trim().isEmpty()) {
            return fail(ResManager.loadKDString("未指定实体。", "HisModelController_0", "hrmp-hbp-business"));
        }
        if (!EnumHisOperateType.SAVE_VERSION.getType().equals(param.getOperateType())) {
            return fail(ResManager.loadKDString("不支持的操作类型：{0}", "HisModelController_1", "hrmp-hbp-business",
                    param.getOperateType()));
        }
        if (param.getHisDyns() != null) {
            Date now = new Date();
            for (DynamicObject version : param.getHisDyns()) {
                saveVersion(entity, version, param.isEffImmediately(), now);
            }
        }
        return new HisResponse<>(EnumResponseCode.SUCCESS.getCode(), null);
    }

    private static void saveVersion(String entity, DynamicObject version, boolean effImmediately, Date now) {
        long id = version.getLong("id");
        if (id == 0L) {
            id = EntityStore.nextId();
            version.set("id", id);
        }
        long boid = version.getLong("boid");
        if (boid == 0L) {
            boid = id;
            version.set("boid", boid);
        }
        Date bsed = version.getDate("bsed");
        if (bsed == null || effImmediately) {
            bsed = bsed == null ? now : bsed;
            version.set("bsed", bsed);
        }
        boolean current = effImmediately || !bsed.after(now);
        Date firstBsed = version.getDate("firstbsed");
        if (current) {
            QFilter[] filters = new QFilter[] {new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "1"),
                new QFilter("id", "!=", id)};
            for (DynamicObject previous : HRBaseServiceHelper.find(entity, filters, null, -1)) {
                Date previousFirst = previous.getDate("firstbsed") != null ? previous.getDate("firstbsed") : previous.getDate("bsed");
                if (firstBsed == null || (previousFirst != null && previousFirst.before(firstBsed))) {
                    firstBsed = previousFirst;
                }
                previous.set("iscurrentversion", "0");
                previous.set("bred", bsed);
                EntityStore.put(entity, previous);
            }
        }
        version.set("iscurrentversion", current ? "1" : "0");
        version.set("sourcevid", id);
        version.set("firstbsed", firstBsed == null ? bsed : firstBsed);
        if (version.getDate("bred") == null) {
            version.set("bred", maxDate());
        }
        EntityStore.put(entity, version);
        if (current && boid != id) {
            DynamicObject boidRow = EntityStore.get(entity, boid);
            if (boidRow != null) {
                boidRow.set("sourcevid", id);
                EntityStore.put(entity, boidRow);
            }
        }
    }

    /** 最大失效日 2999-12-31 (the open end date). */
    private static Date maxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    private static HisResponse<VersionChangeRespData> fail(String message) {
        return new HisResponse<>(EnumResponseCode.FAIL.getCode(), message);
    }
}
