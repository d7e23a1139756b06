// Stand-in for the host platform's ConfirmPageUtil: builds the batch confirm page (labels, export rows and columns as custom params).
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 批量操作确认页 (the confirm page shown when only some selected rows may be processed).
 */
public class ConfirmPageUtil {

    /** 批量确认页 (form id of the plain confirm page). */
    public static final String BATCH_CONFIRM_FORM = "tdcs_batchconfirm";

    /** 带原因的确认页 (form id of the confirm page asking for a reason). */
    public static final String SIG_REASON_CONFIRM_FORM = "tdcs_sigreasonconfirm";

    /**
     * 批量确认页：数量标签、最终提示与导出数据 (counts, final label and export rows).
     */
    public static FormShowParameter getBatchConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
            String noFitNumLbl, String noFitLbl, String finalLbl, String excelName,
            List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList) {
        FormShowParameter page = common(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName,
                exportDataList, headDataList);
        page.setFormId(BATCH_CONFIRM_FORM);
        return page;
    }

    /**
     * 带原因的确认页：另有原因输入，details 为其标签 (adds a reason input labelled by details; reason starts empty).
     */
    public static FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
            String noFitNumLbl, String noFitLbl, String excelName, List<Map<String, Object>> exportDataList,
            List<HRExportHeadObject> headDataList, String details, String finallbl) {
        FormShowParameter page = common(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl, excelName,
                exportDataList, headDataList);
        page.setFormId(SIG_REASON_CONFIRM_FORM);
        page.setCustomParam("reason", "");
        page.setCustomParam("details", details);
        return page;
    }

    private static FormShowParameter common(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String finalLbl, String excelName, List<Map<String, Object>> exportDataList,
            List<HRExportHeadObject> headDataList) {
        FormShowParameter page = new FormShowParameter();
        page.getOpenStyle().setShowType(ShowType.Modal);
        page.getOpenStyle().setTargetKey("_submaintab_");
        page.setCustomParam("lbl_allnum", allNumLbl);
        page.setCustomParam("lbl_fitnum", fitNumLbl);
        page.setCustomParam("lbl_fit", fitLbl);
        page.setCustomParam("lbl_nofitnum", noFitNumLbl);
        page.setCustomParam("lbl_nofit", noFitLbl);
        page.setCustomParam("lbl_final", finalLbl);
        page.setCustomParam("excelname", excelName);
        page.setCustomParam("exportdatalist", exportDataList);
        page.setCustomParam("headdatalist", headDataList);
        return page;
    }
}
