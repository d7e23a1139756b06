/*
 * Opens the rank standard view form in a new main tab for the promotion entry of the current form.
 * It loads the rank standard named by that entry and reads its basedon value, which decides
 * whether the superior job's level or its grade is shown. It then passes the standard id, the
 * serialized superior job and, when present, the serialized level or grade with a localized title
 * to the opened form as custom parameters.
 */
package kd.tdc.tjga.business.application.rankstd;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.tjga.business.domain.repository.RankStandardRepository;
import kd.tdc.tjga.common.enums.BasedOnEnum;

public class RankStdService {


    private static final Log LOGGER = LogFactory.getLog(RankStdService.class);

    public static void viewRankStdInfo(IFormView formView) {
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        Object rankStdId = dataEntity.get("promoentry.rankstd.id");
        // 查询职级标准
        DynamicObject rankstd = RankStandardRepository.queryRankStandardById("id,basedon", rankStdId);

        String currBaseOn = rankstd.getString("basedon");

        DynamicObject supJobDyn = dataEntity.getDynamicObject("promoentry.supjob");
        DynamicObject supJobLevelGradeDyn;
        // Only the LEVEL code picks the level field; any other basedon value, null included, falls
        // back to the grade field.
        if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
            supJobLevelGradeDyn = dataEntity.getDynamicObject("promoentry.supjoblevel");
        } else {
            supJobLevelGradeDyn = dataEntity.getDynamicObject("promoentry.supjobgrade");
        }
        String supJobName = supJobDyn.getString("name");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_rankstdviewinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // String.valueOf turns a missing id into the text "null" rather than failing.
        showParameter.setCustomParam("ranksStdId", String.valueOf(rankStdId));
        // The title and the level/grade parameter are set only when that field has a value; the
        // job parameter is set either way.
        if (null != supJobLevelGradeDyn) {
            String supJobLevelGradeName = supJobLevelGradeDyn.getString("name");
            String showStdTitleName = String.format(Locale.ROOT, ResManager.loadKDString("%1$s-%2$s-职级标准", "RankStandardInfoShowPlugin_0", "tdc-tjga-formplugin"), supJobName, supJobLevelGradeName);
            showParameter.setCustomParam("supJobLevelGradeDyn", SerializationUtils.serializeToBase64(supJobLevelGradeDyn));
            showParameter.setCustomParam("showStdTitleName", showStdTitleName);
        }
        showParameter.setCustomParam("supJobDyn", SerializationUtils.serializeToBase64(supJobDyn));
        formView.showForm(showParameter);
    }

}
