// Stand-in for the host platform's MessageConsumer: what a queue consumer implements; the host delivers each message to onMessage.
package kd.bos.mq;

/**
 * 消息消费者 (consumer of queue messages).
 */
public interface MessageConsumer {

    /**
     * 处理一条消息 (handles one message).
     *
     * @param message   消息体 (the message body)
     * @param messageId 消息 id (the message id)
     * @param resend    是否重发 (whether this is a redelivery)
     * @param acker     确认通道 (the answer channel)
     */
    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
