/*
 * Chooses whether a channel name is used as a queue or as a topic.
 */
package com.rentedex.ctp.common.mq;

public enum ChannelTypeEnum {
    QUEUE, TOPIC
}
