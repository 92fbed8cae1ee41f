package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MQProcessorFactory {

    public synchronized static Consummer generateConsumer(String mqType, String connUrl, String user, String password) throws BusinessException {
        Consummer consumer = null;
        if("ActiveMQ".equals(mqType)){
            try{
                ActiveMQConnectionFactory connectionFactory = null;
                if(MQHandler.isEmbeddedServer){
                    connectionFactory = new ActiveMQConnectionFactory(connUrl);
                }else{
                    connectionFactory = new ActiveMQConnectionFactory(connUrl, user, password);
                }
                Connection connection = connectionFactory.createConnection();
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                Session manulAckSession = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
                consumer = new ActiveMQConsumer().setAutoAckSession(session).setManualAckSession(manulAckSession);
                return consumer;
            }catch(JMSException e){
                throw new BusinessException(e);
            }

        }
        return consumer;
    }

    public synchronized static Producer generateProducer(String mqType, String connUrl, String user, String password) throws BusinessException {
        Producer producer = null;
        if("ActiveMQ".equals(mqType)){
            try{
                ActiveMQConnectionFactory connectionFactory = null;
                if(MQHandler.isEmbeddedServer){
                    connectionFactory = new ActiveMQConnectionFactory(connUrl);
                }else{
                    connectionFactory = new ActiveMQConnectionFactory(connUrl, user, password);
                }
                Connection connection = connectionFactory.createConnection();
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                Destination destination = session.createQueue("RENTEDEX.V5");
                MessageProducer activemqProducer = session.createProducer(destination);
                producer = new ActiveMQProducer().setSession(session).setRealProducer(activemqProducer);
                return producer;
            }catch(JMSException e){
                throw new BusinessException(e);
            }

        }
        return producer;
    }
}
