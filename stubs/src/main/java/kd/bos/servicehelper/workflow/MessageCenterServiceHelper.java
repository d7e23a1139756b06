// Stand-in for the host platform's MessageCenterServiceHelper: sending a message appends it to the outbox entity "wf_msg_message" in the store.
package kd.bos.servicehelper.workflow;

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
        message.set("title", info.getTitle());
        message.set("content", info.getContent());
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
}
