/*
 * Builds the parameter map for a read-only header card and shows that card inside the
 * "billinfopanelap" panel of the current view. The public entry points run in a fixed order:
 * showHeadBillCard calls buildCustomParams, which calls queryBill to get a bill that carries the
 * needed fields. It then fills common keys (bill type name, number, org, green-channel flag,
 * operator, time). It finally hands the map to the IHeadFormService registered under the view's
 * entity name, and that service's result is what the card receives.
 */
package kd.tdc.tjga.business.formservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.datareview.service.DataReviewDomainService;

/**
 * 单据头表单逻辑服务
 */
public class TjgaFormService {

    /**
     * Resolved once when the class loads and shared by all calls; queryBill uses it only when the
     * view's entity has no "assessapply" property.
     */
    private static final DataReviewDomainService dataReviewDomainService = ServiceFactory.getService(DataReviewDomainService.class);

    /**
     * 显示单据头信息
     *
     * @param view         IFormView
     * @param billNumField 单据编号字段
     * @param orgNameField 组织属性字段名
     */
    public static void showHeadBillCard(IFormView view, String billNumField, String orgNameField) {
        // Default field names for operator name, operator number and operation time, for bills
        // that store them under handler and handletime.
        showHeadBillCard(view, billNumField, orgNameField, "handler.name", "handler.number", "handletime");
    }

    /**
     * 显示单据头信息
     *
     * @param view             IFormView
     * @param billNumField     单据编号字段
     * @param orgNameField     组织属性字段名
     * @param operatorField    操作人字段名
     * @param operatorNumberField   操作人编号字段
     * @param operatorTimeField     操作时间字段名
     */
    public static void showHeadBillCard(IFormView view, String billNumField, String orgNameField, String operatorField,
                                        String operatorNumberField,String operatorTimeField) {
        // 构建单据头参数对象
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tjga_headbillinfo");
        // The card is opened in VIEW status, so it displays data and does not edit the bill.
        formShowParameter.setStatus(OperationStatus.VIEW);
        // InContainer together with the target key set below embeds the form in the panel
        // "billinfopanelap" of the current view instead of opening a new window.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Parameters are computed before showForm, so buildCustomParams must succeed, including
        // the per-entity service lookup, or no card is shown.
        formShowParameter.setCustomParams(buildCustomParams(view, billNumField, orgNameField, operatorField, operatorNumberField,operatorTimeField));
        formShowParameter.getOpenStyle().setTargetKey("billinfopanelap");
        view.showForm(formShowParameter);
    }

    /**
     * 构建自定义参数
     *
     * @param view             IFormView
     * @param billNumField     单据编号字段
     * @param orgNameField     组织属性字段名
     * @param operatorField    操作人字段名
     * @param operatorNumberField   操作人编号字段
     * @param operatorTimeField     操作时间字段名
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String, Object> buildCustomParams(IFormView view, String billNumField, String orgNameField,
                                                        String operatorField, String operatorNumberField,String operatorTimeField) {

        // 查询单据数据
        DynamicObject bill = queryBill(view);

        // Every key written below is added unconditionally except "operationtime", which is absent
        // when the bill has no time value.
        Map<String, Object> customParams = new HashMap<>(32);

        // 获取实体名
        String entityNumber = view.getModel().getDataEntityType().getName();

        // The form name is cut at its first '-' to get the bill type name; for example "A-B-C"
        // gives "A", and a name without '-' is used whole.
        String formName = view.getFormShowParameter().getFormName();
        // 单据类型名称
        if (formName.contains("-")) {
            customParams.put("billtypename", formName.substring(0, formName.indexOf('-')));
        } else {
            customParams.put("billtypename", formName);
        }

        // 单据编号
        customParams.put("billno", bill.getString(billNumField));
        // 组织
        customParams.put("org", bill.getString(orgNameField));

        // 获取申请类型的值
        String promotionType = "";
        // The "applytype" property is checked on the bill's metadata, not its value; when the
        // entity lacks the property, the bill must hold a non-null "assessapply" reference to read
        // it from.
        if (null == bill.getDataEntityType().getProperties().get("applytype")) {
            // 单据本身没有申请类型时，取申请单上的申请类型
            promotionType = bill.getDynamicObject("assessapply").getString("applytype");
        } else {
            promotionType = bill.getString("applytype");
        }
        // Only the exact string "20" sets isGreenChannel to true; an empty or null type gives
        // false.
        customParams.put("isGreenChannel", HRStringUtils.equals(promotionType, "20"));

        // 操作人
        if (HRStringUtils.isEmpty(bill.getString(operatorField))) {
            // The "operator" key is kept with a null value rather than omitted when the operator
            // field is empty.
            customParams.put("operator", null);
        } else {
            // Name and number are joined by one space, e.g. name "Li" and number "001" give "Li
            // 001".
            customParams.put("operator", bill.getString(operatorField) + ' ' + bill.getString(operatorNumberField));
        }

        // 操作时间
        if (null != bill.getDate(operatorTimeField)) {
            // Formatting takes the view's entity id and the field name along with the date, so the
            // output format follows that field's settings.
            customParams.put("operationtime", HRInteDateTimeUtil.formatDate(view.getEntityId(),
                    operatorTimeField,bill.getDate(operatorTimeField)));
        }

        // 交由实体对应的服务补充参数
        IHeadFormService headFormInterface = (IHeadFormService) ServiceFactory.getService(entityNumber);
        // The service is looked up by entity name, and its return value, not the local map, is the
        // final result.
        return headFormInterface.buildCustomParams(view, customParams);
    }

    /**
     * 查询单据，如果当前单据没有申请单字段，则需要根据PK查询出单据的详情
     *
     * @param view IFormView
     * @return 单据数据
     */
    private static DynamicObject queryBill(IFormView view) {
        // 查询单据数据
        DynamicObject bill = view.getModel().getDataEntity();
        // The check is on the entity type's properties, so it depends on the form's entity
        // structure, not on whether the field has a value.
        DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();

        //如果存在‘申请单’字段，则当前单据实体即为原单据
        if (properties.get("assessapply") != null) {
            return bill;
        }

        //如果不存在申请单字段，则需要根据PK进行一次实际的查询
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        // The primary key must print as a number, and the query must return at least one object,
        // since element 0 is taken without a check.
        return dataReviewDomainService.querySimpleDynamicObject(Collections.singletonList(Long.valueOf(pkValue.toString())))[0];
    }
}
