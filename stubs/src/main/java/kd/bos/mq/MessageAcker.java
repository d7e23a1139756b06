// Stand-in for the host platform's MessageAcker: the queue's answer channel for one delivered message (the host supplies the implementation).
package kd.bos.mq;

/**
 * 消息确认 (acknowledges or denies a delivered message).
 */
public interface MessageAcker {

    /** 确认消息已处理 (the message is done). */
    void ack(String messageId);

    /** 拒绝消息 (the message is refused). */
    void deny(String messageId);
}
