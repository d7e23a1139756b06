/*
 * Wraps the platform message center for sending notifications. Each public method fills a
 * MessageInfo with the business id, entity key, message type, recipients, the current user as
 * sender, the send time and a localized 通知 tag. It then passes the message to
 * MessageCenterServiceHelper.sendMessage and returns the id that call gives back. The two
 * sendMessage overloads take the entity key and type from a stored template, sendTemplateMessage
 * always adds a jump link built by buildURL, and sendMessageToEmp writes its own title and content
 * from a loaded review bill. The methods keep no shared mutable state.
 */
package kd.tdc.tjga.business.application.common;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.MsgTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.MsgTemplateRepository;

/**
 * 消息服务封装类
 *
 */
public class SendMessageService {

    /**
     * TITLE is the literal that every method here except sendMessageToEmp passes to setTitle;
     * sendMessageToEmp builds its own title.
     */
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String  MSGTYPE = "msgtype";
    private static final String  MSGCHANNEL = "msgchannel";

    /**
     *  使用消息模板收发消息
     * @param pkId 业务表单PKID
     * @param templateNumber 消息模板编号
     * @param userIds 消息接收用户【Long id】list
     * @param urlParams 消息点击后跳转的链接参数形式
     * @return 收发消息对应的tacticsId值
     */
    public static long sendMessage(long pkId, String templateNumber, List<Long> userIds, Map<String, Object> urlParams) {

        // 返回收发消息对应的tacticsId值
        long msgId = 0;
        // 读取消息模板
        DynamicObject msgTemplate = MsgTemplateRepository.queryMsgTemplateByNumber(templateNumber);

        // The template must be found, because msgentity_id and msgtype are read from it below with
        // no null check, so a null result throws before anything is sent.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(TITLE);
        // 设置业务表单id
        messageInfo.setBizDataId(pkId);
        // 设置业务表单标识
        messageInfo.setEntityNumber(msgTemplate.getString("msgentity_id"));
        // 设置消息模板编号
        messageInfo.setTemplateNumber(templateNumber);
        // 消息类型取自消息模板
        messageInfo.setType(msgTemplate.getString("msgtype"));
        // 设置发送对象
        messageInfo.setUserIds(userIds);
        // 设置消息发送者
        Long senderId = RequestContext.get().getCurrUserId();
        // The sender is the user bound to the current request context.
        messageInfo.setSenderId(senderId);
        // 设置发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息标签
        messageInfo.setMessageTag(ResManager.getLocaleString(
                                    ResManager.loadKDString("通知", "SendMessageService_0", "tdc-tjga-business"),
                                    "SendMessageService_0", "tdc-tjga-business"
        ));
        // 设置消息点击时跳转的动态表单
        if (!urlParams.isEmpty()) {
            // urlParams must not be null, since isEmpty() is called on it. An empty map gives a
            // message with no jump link; otherwise the link is the domain URL plus the params as a
            // query string.
            messageInfo.setContentUrl(buildURL(urlParams));
        }
        // 发送消息
        msgId = MessageCenterServiceHelper.sendMessage(messageInfo);

        return msgId;
    }

    /**
     *  使用消息模板收发消息 + 需要替换的内容（busParams到时需要替换消息模板部分）
     * @param pkId 业务表单PKID
     * @param templateNumber 消息模板编号
     * @param userIds 消息接收用户【Long id】list
     * @param urlParams 消息点击后跳转的链接参数形式
     * @param busParams 消息需要替换的内容
     * @return 收发消息对应的tacticsId值
     */
    public static long sendMessage(long pkId, String templateNumber, List<Long> userIds, Map<String, Object> urlParams, Map<String, Object> busParams) {

        // 返回收发消息对应的tacticsId值
        long msgId = 0;
        // 读取消息模板
        DynamicObject msgTemplate = MsgTemplateRepository.queryMsgTemplateByNumber(templateNumber);

        // Follows the same steps as the four-argument overload; the only difference is that
        // busParams is attached through setParams before the template fields are read.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(TITLE);
        // 设置业务表单id
        messageInfo.setBizDataId(pkId);
        //设置params
        messageInfo.setParams(busParams);
        // 设置业务表单标识
        messageInfo.setEntityNumber(msgTemplate.getString("msgentity_id"));
        // 设置消息模板编号
        messageInfo.setTemplateNumber(templateNumber);
        // 消息类型取自消息模板
        messageInfo.setType(msgTemplate.getString("msgtype"));
        // 设置发送对象
        messageInfo.setUserIds(userIds);
        // 设置消息发送者
        Long senderId = RequestContext.get().getCurrUserId();
        messageInfo.setSenderId(senderId);
        // 设置发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息标签
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知", "SendMessageService_0", "tdc-tjga-business"),
                "SendMessageService_0", "tdc-tjga-business"
        ));
        // 设置消息点击时跳转的动态表单
        if (!urlParams.isEmpty()) {
            // As in the other overload, a non-empty urlParams adds the link and a null one throws.
            messageInfo.setContentUrl(buildURL(urlParams));
        }
        // 发送消息
        msgId = MessageCenterServiceHelper.sendMessage(messageInfo);

        return msgId;
    }

    /**
     * 拼接消息点击后跳转的链接
     * @param params 链接参数
     * @return 完整链接
     */
    private static String buildURL(Map<String, Object> params) {

        // The base of the link is the platform's domain context URL.
        String contentUrl = UrlService.getDomainContextUrl();
        // Each entry becomes key=value through %s, so a value is inserted as its toString text and
        // a null value appears as null. Entries are joined with & in the map's iteration order.
        String paramString = params.entrySet().stream()
                .map(entry -> String.format(Locale.ROOT, "%s=%s", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining("&"));
        // Example: domain context <ctx> with {formId=abc, pkId=5} gives <ctx>/?formId=abc&pkId=5,
        // with the pair order following the map.
        return String.format(Locale.ROOT, "%s/?%s", contentUrl, paramString);
    }

    /**
     * 使用消息模板收发消息
     * @param templateBizPkId 使用消息模板的表单单据ID
     * @param templateNumber 消息模板编号
     * @param targetBizPkId 点击消息进入表单的静态ID
     * @param targetEntityNumber 消息点击后跳转的链接
     * @param userIds 消息接收用户ID
     * @param customParams 自定义传参，可为null
     * @return 收发消息对应的tacticsId值
     */
    public static long sendTemplateMessage(long templateBizPkId, String templateNumber, long targetBizPkId, String targetEntityNumber, List<Long> userIds, Map<String, Object> customParams) {
        // No template record is read here: the caller supplies the entity key, and the type is
        // fixed to MESSAGE.
        MessageInfo messageInfo = new MessageInfo();
        // 消息标题（消息模板里如果有设置就会使用模板里的）
        messageInfo.setTitle(TITLE);
        // 设置业务表单id
        messageInfo.setBizDataId(templateBizPkId);
        // 设置业务表单标识
        messageInfo.setEntityNumber(targetEntityNumber);
        // 设置消息模板编号
        messageInfo.setTemplateNumber(templateNumber);
        // 消息类型可以是在线消息（IM discuss），消息 message。 如果是 IM 则为跳转实体的单据 id，否则为空
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        // 设置发送对象
        messageInfo.setUserIds(userIds);
        // 设置消息发送者
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        // 设置发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息标签
        messageInfo.setMessageTag(ResManager.getLocaleString(ResManager.loadKDString("通知", "SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));
        // 设置消息点击时跳转的动态表单
        if (CollectionUtils.isEmpty(customParams)) {
            // A null or empty customParams is replaced with a fresh map. A non-empty map is the
            // caller's own map, and formId (and possibly pkId) are written into it.
            customParams = new HashMap<>(4);
        }
        customParams.put("formId", targetEntityNumber);
        // A targetBizPkId of 0 means no target record, so only formId goes into the link; for
        // example 0 and entity abc give ?formId=abc.
        if (targetBizPkId != 0) {
            customParams.put("pkId", targetBizPkId);
        }
        // Because formId is always added, this method always sets a jump link.
        messageInfo.setContentUrl(buildURL(customParams));
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 使用消息模板收发消息
     * @param templateBizPkId 使用消息模板的表单单据ID
     * @param templateNumber 消息模板编号
     * @param targetEntityNumber 消息点击后跳转的链接
     * @param userIds 消息接收用户ID
     * @return 收发消息对应的tacticsId值
     */
    public static long sendTemplateMessageNoUrl(long templateBizPkId, String templateNumber, String targetEntityNumber, List<Long> userIds) {
        // Works like sendTemplateMessage, but no content URL is set, so the message carries no
        // jump link.
        MessageInfo messageInfo = new MessageInfo();
        // 消息标题（消息模板里如果有设置就会使用模板里的）
        messageInfo.setTitle(TITLE);
        // 设置业务表单id
        messageInfo.setBizDataId(templateBizPkId);
        // 设置业务表单标识
        messageInfo.setEntityNumber(targetEntityNumber);
        // 设置消息模板编号
        messageInfo.setTemplateNumber(templateNumber);
        // 消息类型可以是在线消息（IM discuss），消息 message。 如果是 IM 则为跳转实体的单据 id，否则为空
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        // 设置发送对象
        messageInfo.setUserIds(userIds);
        // 设置消息发送者
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        // 设置发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息标签
        messageInfo.setMessageTag(ResManager.getLocaleString(ResManager.loadKDString("通知", "SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 向员工发送职级认证评审通知
     * @param templateBizPkId 业务单据ID
     * @param targetEntityNumber 业务表单标识
     * @param userIds 消息接收用户ID
     * @return 收发消息对应的tacticsId值
     */
    public static long sendMessageToEmp(long templateBizPkId, String targetEntityNumber, List<Long> userIds) {
        // The title and content come from the loaded bill rather than from a template; no template
        // number is set.
        MessageInfo messageInfo = new MessageInfo();

        // Loads the full bill by id and entity key. If the bill or its assessplan is missing, the
        // message is still sent with only the common fields and no title or content.
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(templateBizPkId, targetEntityNumber);
        if (!Objects.isNull(entity)) {
            DynamicObject assessPlan = entity.getDynamicObject("assessplan");
            if (!Objects.isNull(assessPlan)) {
                // Only the year part of the plan's assessyear date is used in the text.
                int planYear  = HRDateTimeUtils.getYear(assessPlan.getDate("assessyear"));
                String planYearStr = String.valueOf(planYear);
                String planPeriod = assessPlan.getString("assessperiod");
                // assessperiod is a combo field, so its stored value is mapped to the
                // current-locale name of the matching combo item. If no item matches, the name is
                // an empty string.
                ComboProp planPeriodCombo = ((ComboProp) (assessPlan.getDataEntityType().getProperties().get("assessperiod")));

                String planPeriodNameStr = planPeriodCombo.getComboItems()
                                .stream()
                                .filter(row -> HRStringUtils.equals(row.getValue(), planPeriod))
                                .map(row -> row.getName().getLocaleValue())
                                .findAny()
                                .orElse("");

                // {0} is filled with the year and {1} with the period name, from loadKDString's
                // trailing arguments.
                String msgTitle = ResManager.loadKDString("{0}年{1}职级认证评审通知", "SendMessageService_1", "tdc-tjga-business",
                        planYearStr,
                        planPeriodNameStr
                );

                // A missing review mode name or review process becomes a single space, so a blank
                // rather than null is put into the content.
                String reviewModeName = entity.getString("reviewmode.name");
                if (Objects.isNull(reviewModeName)) {
                    reviewModeName = " ";
                }
                String reviewProcess = entity.getString("reviewmode.reviewprocess");
                if (Objects.isNull(reviewProcess)) {
                    reviewProcess = " ";
                }
                // reviewtime and reviewvenue are read as strings without that fallback.
                String msgContent = ResManager.loadKDString("您好，您的{0}年{1}职级认证评审时间：{2}，评审地点：{3}，评审方式：{4}，评审流程：{5}，请知悉。", "SendMessageService_2", "tdc-tjga-business",
                        planYearStr,
                        planPeriodNameStr,
                        entity.getString("reviewtime"),
                        entity.getString("reviewvenue"),
                        reviewModeName,
                        reviewProcess
                );

                messageInfo.setTitle(msgTitle);
                messageInfo.setContent(msgContent);
            }
        }
        messageInfo.setBizDataId(templateBizPkId);
        // 设置业务表单标识
        messageInfo.setEntityNumber(targetEntityNumber);
        // 消息类型可以是在线消息（IM discuss），消息 message。 如果是 IM 则为跳转实体的单据 id，否则为空
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        // 设置发送对象
        messageInfo.setUserIds(userIds);
        // 设置消息发送者
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        // 设置发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息标签
        messageInfo.setMessageTag(ResManager.getLocaleString(ResManager.loadKDString("通知", "SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }
}
