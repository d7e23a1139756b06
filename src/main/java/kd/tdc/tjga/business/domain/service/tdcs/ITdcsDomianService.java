package kd.tdc.tjga.business.domain.service.tdcs;

import java.util.List;
import java.util.Map;

import kd.tdc.tjga.business.ServiceFactory;

/**
 * @description 数盟领域层方法
 */
public interface ITdcsDomianService {
    static ITdcsDomianService getInstance() {
        return ServiceFactory.getService(ITdcsDomianService.class);
    }

    /**
     * Pages through talent file records for the given business org and admin org ids, using startId
     * and pageSize to bound each page.
     */
    List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds,Long startId,Integer pageSize);

    /**
     * Counts the records that queryTalentFileInfo would page through for the same id lists.
     */
    int countTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds);
}
