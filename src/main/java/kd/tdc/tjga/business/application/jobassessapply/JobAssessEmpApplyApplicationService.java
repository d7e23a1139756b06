/*
 * Builds the header status tip for the employee apply form by passing the form's current data
 * entity to JobAssessApplicationService.buildCustomParams. That method reloads the bill by primary
 * key before choosing the tip.
 */
package kd.tdc.tjga.business.application.jobassessapply;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.tdc.tjga.business.formservice.IHeadFormService;

/**
 * The type Job assess emp apply application service.
 */
public class JobAssessEmpApplyApplicationService implements IHeadFormService {


    @Override
    public Map<String, Object> buildCustomParams(IFormView view,Map<String, Object> customParams) {
        // 构建个性化流转状态
        DynamicObject dataEntity = view.getModel().getDataEntity();
        return JobAssessApplicationService.buildCustomParams(dataEntity,customParams);
    }

}
