/*
 * Declares the rank standard application service obtained via ServiceFactory. It covers duplicate
 * checks, a put, read and clear cache for previewing an evaluation scheme, and lookups of the next
 * job grade or level.
 */
package kd.tdc.tjga.business.application.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

public interface IRankStandardAppService {
    static IRankStandardAppService getInstance() { return ServiceFactory.getService(IRankStandardAppService.class);}

    boolean checkIfDuplicateByNumber(DynamicObject rankStandard);

    boolean checkIfDuplicateByJob(DynamicObject rankStandard);

    void putCacheForPreviewEvalScm(String evalschemeId);

    String getParamsStrForPreviewEvalScm();

    void clearCacheForPreviewEvalScm();

    DynamicObject getNextJobGrade(long rankStandardId, long currJobGradeId);

    void updateRankStandardIsExistException();

    DynamicObject getNextJobLevel(long rankStandardId, long currJobLevelId);
}
