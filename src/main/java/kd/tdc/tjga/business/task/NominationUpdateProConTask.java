/*
 * Derives the promotion condition (procondition) of nominations whose procondition is a single
 * blank from their distribute status and their promotions. Status "0" gives "0". For status "1", a
 * nomination gets "1" if any linked promotion has a prostatus other than "20", and otherwise "2",
 * which includes the case of no promotions at all. Promotions are fetched once for all nominations
 * not in status "0" and grouped by nomination id before the per-nomination pass. Only nominations
 * that received a value are saved.
 */
package kd.tdc.tjga.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.NominationRepository;
import kd.tdc.tjga.business.domain.repository.PromotionRepository;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;

public class NominationUpdateProConTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        DynamicObject[] nominationDys = INominationDomainService.getInstance()
                .queryNominations("id,dstributestatus,procondition", new QFilter("procondition", "=", " "));
        if (HRArrayUtils.isEmpty(nominationDys)) {
            return;
        }
        // Status "0" never needs promotions, so those ids are left out of the promotion query;
        // statuses other than "0" and "1" are still queried but skipped later.
        List<Long> nominationIds = Arrays.stream(nominationDys).filter(dy -> !HRStringUtils.equals(dy.getString("dstributestatus"), "0"))
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        QFilter qFilter = new QFilter("nomination.id", "in", nominationIds);
        DynamicObject[] promotionDys = PromotionRepository.queryByQFilter("id,prostatus,nomination", new QFilter[]{qFilter});
        // Promotions without a linked nomination are dropped, because the grouping key is read
        // from that object.
        Map<Long, List<DynamicObject>> nominationIdToPromotionDysMap = Arrays.stream(promotionDys).filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject("nomination")))
                .collect(Collectors.groupingBy(dy -> dy.getDynamicObject("nomination").getLong("id")));
        DynamicObjectCollection nominationDyCol = new DynamicObjectCollection();
        for (int i = 0; i < nominationDys.length; i++) {
            DynamicObject nominationDy = nominationDys[i];
            String dstributeStatus = nominationDy.getString("dstributestatus");
            if (HRStringUtils.equals(dstributeStatus, "0")) {
                nominationDy.set("procondition", "0");
                nominationDyCol.add(nominationDy);
            } else if (HRStringUtils.equals(dstributeStatus, "1")) {
                List<DynamicObject> nominationToPromotionDys = nominationIdToPromotionDysMap.get(nominationDy.getLong("id"));
                if (!CollectionUtils.isEmpty(nominationToPromotionDys)) {
                    boolean isAllPro = true;
                    // Stops at the first promotion not in status "20"; e.g. statuses ["20", "10",
                    // "20"] give "1" at the second element, while ["20", "20"] leave isAllPro true
                    // and give "2".
                    for (int j = 0; j < nominationToPromotionDys.size(); j++) {
                        DynamicObject promotionDy = nominationToPromotionDys.get(j);
                        String proStatus = promotionDy.getString("prostatus");
                        if (!HRStringUtils.equals(proStatus, "20")) {
                            nominationDy.set("procondition", "1");
                            nominationDyCol.add(nominationDy);
                            isAllPro = false;
                            break;
                        }
                    }
                    if (isAllPro) {
                        nominationDy.set("procondition", "2");
                        nominationDyCol.add(nominationDy);
                    }
                } else {
                    nominationDy.set("procondition", "2");
                    nominationDyCol.add(nominationDy);
                }
            }
        }
        // Nominations with a status other than "0" or "1" are never added, so they keep their
        // blank procondition.
        if (nominationDyCol.size() > 0) {
            NominationRepository.save(nominationDyCol.toArray(new DynamicObject[0]));
        }
    }
}
