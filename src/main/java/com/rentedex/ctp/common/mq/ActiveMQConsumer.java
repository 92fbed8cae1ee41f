/*
 * Subscribes receivers to ActiveMQ queues or topics using two JMS sessions, one auto-acknowledging
 * and one client-acknowledging. Each incoming JMS message is converted into this package's Message
 * type and handed to the inherited thread pool. initThreadPoolExecutor must therefore have run
 * before any messages arrive. Conversion failures and rejections by the pool are logged, and the
 * JMS message is then acknowledged.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.commons.logging.Log;

public class ActiveMQConsumer extends Consummer {
    private static final Log logger = CtpLogFactory.getLog(ActiveMQConsumer.class);
    private Session manualAckSession;
    private Session autoAckSession;

    /**
     * Both setters return this so the factory can chain them when it builds the consumer.
     */
    public ActiveMQConsumer setManualAckSession(Session manualAckSession) {
        this.manualAckSession = manualAckSession;
        return this;
    }

    public ActiveMQConsumer setAutoAckSession(Session autoAckSession) {
        this.autoAckSession = autoAckSession;
        return this;
    }

    /**
     * AUTO_ACK uses the auto-acknowledge session, and every other ack type uses the
     * client-acknowledge session. The channel name becomes a queue for QUEUE and a topic
     * otherwise, created on that same session. JMS errors while creating the destination or the
     * consumer are rethrown as BusinessException.
     */
    @Override
    public void subscribe(MessageAckTypeEnum ackType, ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException {
        Destination destination = null;
        Session session = null;
        if(MessageAckTypeEnum.AUTO_ACK.equals(ackType)){
            session = autoAckSession;
        }else{
            session = manualAckSession;
        }
        try {
            if(channelTypeEnum.equals(ChannelTypeEnum.QUEUE)){
                destination = session.createQueue(channel);
            }else{
                destination = session.createTopic(channel);
            }
            MessageConsumer consumer = session.createConsumer(destination);
            consumer.setMessageListener(new MessageListener() {
                @Override
                public void onMessage(javax.jms.Message message) {
					Message msg = null;
                    try {
						msg = dressMessage(message);
						// Unless the ack type is AUTO_ACK, the original JMS message is kept on msg
						// so the receiver has it for acknowledging. A null msg is only logged, and
						// it is still dispatched.
						if(!MessageAckTypeEnum.AUTO_ACK.equals(ackType)){
                            if(msg!=null){
                                msg.setOriginMsg(message);
                            }else{
                                logger.error("msg is null");
                            }
                        }
                        // The receiver runs on a pool thread, so onMessage returns as soon as the
                        // task is accepted.
                        threadPoolExecutor.execute(new MessageConsumeRunnable(receiver, msg));
                    } catch (JMSException e1) {
                        // Even after a failed conversion the message is acknowledged, so it is not
                        // left unacknowledged on this session.
                        logger.error(e1.getLocalizedMessage(), e1);
                        try {
                            message.acknowledge();
                        } catch (JMSException e) {
                            logger.error(e.getLocalizedMessage(), e);
                        }
                    } catch (RejectedExecutionException e2) {
                        // execute throws this when the pool's AbortPolicy finds every thread busy
                        // and the queue full. msg can be null here if dressMessage returned null.
                        if(msg != null){
                            logger.error("reject message handler , " + msg.getChannel() + "." + msg.getKey());
                        }
                        try {
                            message.acknowledge();
                        } catch (JMSException e) {
                            logger.error(e.getLocalizedMessage(), e);
                        }
                    }

                }

                // A text message becomes TextMessage. An object message holding a HashMap becomes
                // MapMessage, which matches how ActiveMQProducer sends MapMessage, and any other
                // object becomes ObjectMessage. The "key" string property is copied across. Any
                // other JMS message type yields null.
                private Message dressMessage(javax.jms.Message msg) throws JMSException {
					Message message = null;
					if(msg instanceof javax.jms.TextMessage){
                        javax.jms.TextMessage realMsg = (javax.jms.TextMessage) msg;
                        message = new TextMessage(realMsg.getText());
                        message.setKey(realMsg.getStringProperty("key"));
                    }else if(msg instanceof javax.jms.ObjectMessage){
                        javax.jms.ObjectMessage realMsg = (javax.jms.ObjectMessage) msg;
                        if(realMsg.getObject() instanceof HashMap){
                            message = new MapMessage((HashMap)realMsg.getObject());
                        }else{
                            message = new ObjectMessage(realMsg.getObject());
                        }
                        message.setKey(realMsg.getStringProperty("key"));
                    }
                    return message;
                }
            });
        } catch (JMSException e) {
            throw new BusinessException(e);
        }
    }

}
