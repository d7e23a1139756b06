// Stand-in for the host platform's MessageCenterServiceHelper: sending a message appends it to the outbox entity "wf_msg_message" in the store, its text rendered from the named msg_template row.
package kd.bos.servicehelper.workflow;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 消息中心 (message center).
 * <p>
 * 发件箱行 (outbox row of "wf_msg_message"): title, content, bizdataid, entitynumber, templatenumber, type,
 * senderid, sendtime, messagetag, contenturl, params (JSON 文本), receivers 分录 {user}。
 * 指定模板编号且有该 msg_template 行时，标题与内容取自模板，{key} 以消息参数替换
 * (when the message names a template number that has a msg_template row, title and content are the
 * template's, each {key} replaced by that param of the message; otherwise the message keeps its own text).
 */
public class MessageCenterServiceHelper {

    private static final String OUTBOX = "wf_msg_message";

    /**
     * 发送消息 (sends a message).
     *
     * @return 新消息 id (the new message id)
     */
    public static Long sendMessage(MessageInfo info) {
        DynamicObject message = new DynamicObject(MetadataServiceHelper.getDataEntityType(OUTBOX));
        DynamicObject template = info.getTemplateNumber() == null ? null : EntityStore.list("msg_template").stream()
                .filter(row -> info.getTemplateNumber().equals(row.getString("number"))).findFirst().orElse(null);
        message.set("title", template == null ? info.getTitle() : render(template.getString("title"), info.getParams()));
        message.set("content", template == null ? info.getContent() : render(template.getString("content"), info.getParams()));
        message.set("bizdataid", info.getBizDataId());
        message.set("entitynumber", info.getEntityNumber());
        message.set("templatenumber", info.getTemplateNumber());
        message.set("type", info.getType());
        message.set("senderid", info.getSenderId());
        message.set("sendtime", info.getSendTime());
        message.set("messagetag", info.getMessageTag() == null ? null : info.getMessageTag().getLocaleValue());
        message.set("contenturl", info.getContentUrl());
        message.set("params", info.getParams() == null ? null : JSON.toJSONString(info.getParams()));
        DynamicObjectCollection receivers = new DynamicObjectCollection();
        if (info.getUserIds() != null) {
            info.getUserIds().forEach(userId -> receivers.addNew().set("user", userId));
        }
        message.set("receivers", receivers);
        return (Long) EntityStore.put(OUTBOX, message);
    }

    private static String render(String text, Map<String, Object> params) {
        if (text == null || params == null) {
            return text;
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            text = text.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
        }
        return text;
    }
}
