// Stand-in for the host platform's IEligibilityExtendService: extension point through which a plug-in may enrich the prepared nomination rows.
package kd.sdk.tdc.tjga.eligibility;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任职资格扩展服务 (extension point: called with the prepared tjga_nominationmid rows before they are saved).
 */
public interface IEligibilityExtendService {

    void prepareData(DynamicObject[] rows);
}
