/*
 * Fills in the talent org of nominations that have none (talorg id 0) by copying the org of each
 * nomination's assessment plan. Nominations whose plan or plan org is empty are left unchanged,
 * yet the whole queried array, changed or not, is saved in one call.
 */
package kd.tdc.tjga.business.task;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tjga.business.domain.repository.NominationRepository;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;

public class NominationUpdateOrgTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        DynamicObject[] nominationDys = INominationDomainService.getInstance()
                .queryNominations("id,assessplan,assessplan.id,assessplan.org,assessplan.org.id,talorg",
                        new QFilter("talorg.id", "=", 0L));
        if (HRArrayUtils.isEmpty(nominationDys)) {
            return;
        }
        Arrays.stream(nominationDys)
                .forEach(dy -> {
                    DynamicObject assessplanDy = dy.getDynamicObject("assessplan");
                    if (HRObjectUtils.isEmpty(assessplanDy)) {
                        return;
                    }
                    DynamicObject orgDy = assessplanDy.getDynamicObject("org");
                    if (HRObjectUtils.isEmpty(orgDy)) {
                        return;
                    }
                    // Stores only the id of the plan's org; the selected fields include
                    // assessplan.org.id for this read.
                    dy.set("talorg", orgDy.getLong("id"));
                });
        NominationRepository.save(nominationDys);
    }
}
