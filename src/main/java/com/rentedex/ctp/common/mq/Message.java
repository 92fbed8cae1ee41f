/*
 * Base class for queue and topic messages: subclasses carry the payload, and this class holds the
 * routing data and, when a subscription acknowledges manually, the underlying JMS message.
 */
package com.rentedex.ctp.common.mq;

/**
 * MQ消息：业务key、通道（队列或主题名）、通道类型；
 * 手动ACK订阅收到的消息带有原始JMS消息，接收方通过它确认（acknowledge）
 */
public abstract class Message {
    private String key;
    private String channel;
    private ChannelTypeEnum channelTypeEnum;
    /**
     * Carries no payload; it is kept only so that the receiver can acknowledge the delivery.
     */
    private javax.jms.Message originMsg;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ChannelTypeEnum getChannelTypeEnum() {
        return channelTypeEnum;
    }

    public void setChannelTypeEnum(ChannelTypeEnum channelTypeEnum) {
        this.channelTypeEnum = channelTypeEnum;
    }

    /**
     * 手动ACK订阅时的原始JMS消息，自动ACK时为null
     */
    public javax.jms.Message getOriginMsg() {
        return originMsg;
    }

    public void setOriginMsg(javax.jms.Message originMsg) {
        this.originMsg = originMsg;
    }
}
