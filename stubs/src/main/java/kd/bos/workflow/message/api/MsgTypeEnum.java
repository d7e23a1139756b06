// Stand-in for the host platform's MsgTypeEnum: the kinds of message-center messages, each with its number.
package kd.bos.workflow.message.api;

/**
 * 消息类型 (message type).
 */
public enum MsgTypeEnum {

    /** 消息 (a plain message). */
    MESSAGE("message");

    private final String number;

    MsgTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
