/*
 * Abstract sender: subclasses deliver a Message to a named queue (one consumer) or topic (every
 * subscriber) and report a failure as BusinessException.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 消息生产者：向队列或主题发送消息
 */
public abstract class Producer {

    public abstract void sendQueueMessage(String channel, Message message) throws BusinessException;

    public abstract void sendTopicMessage(String channel, Message message) throws BusinessException;
}
