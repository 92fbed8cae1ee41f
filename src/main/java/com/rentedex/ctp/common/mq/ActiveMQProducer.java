/*
 * Sends this package's Message objects to ActiveMQ through one session and one MessageProducer
 * that has no fixed destination. Each send creates the queue or topic named by channel, converts
 * the message with undressMessage and sends it. JMS errors surface as BusinessException.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class ActiveMQProducer extends Producer {
    private Session session;

    private MessageProducer realProducer;

    public Session getSession() {
        return session;
    }

    public ActiveMQProducer setSession(Session session) {
        this.session = session;
        return this;
    }

    public MessageProducer getRealProducer() {
        return realProducer;
    }

    public ActiveMQProducer setRealProducer(MessageProducer realProducer) {
        this.realProducer = realProducer;
        return this;
    }

    /**
     * Synchronized because both send methods share the one session and producer, and a JMS session
     * is meant to be used by one thread at a time.
     */
    @Override
    public synchronized void sendQueueMessage(String channel, Message message) throws BusinessException {
        try{
            Destination destination = session.createQueue(channel);
            javax.jms.Message msg = undressMessage(message);
            realProducer.send(destination, msg);
        }catch(JMSException e){
            throw new BusinessException(e);
        }
    }

    @Override
    public synchronized void sendTopicMessage(String channel, Message message) throws BusinessException {
        try{
            Destination destination = session.createTopic(channel);
            javax.jms.Message msg = undressMessage(message);
            realProducer.send(destination, msg);
        }catch(JMSException e){
            throw new BusinessException(e);
        }
    }

    /**
     * Does the reverse of the consumer's dressMessage. TextMessage becomes a JMS text message.
     * MapMessage and ObjectMessage both become JMS object messages; the map version carries the
     * HashMap, so the receiving side can recognise it and rebuild a MapMessage. The key travels in
     * the "key" string property. Any other Message subclass returns null.
     */
    private javax.jms.Message undressMessage(Message message) throws JMSException {
        javax.jms.Message msg = null;
        if(message instanceof TextMessage){
            msg = session.createTextMessage(((TextMessage)message).getText());
            msg.setStringProperty("key", message.getKey());
        }else if(message instanceof MapMessage){
            msg = session.createObjectMessage(((MapMessage)message).getMapData());
            msg.setStringProperty("key", message.getKey());
        }else if(message instanceof ObjectMessage){
            msg = session.createObjectMessage(((ObjectMessage)message).getObject());
            msg.setStringProperty("key", message.getKey());
        }
        return msg;
    }
}
