/*
 * Builds the ActiveMQ producer and consumer that MQHandler uses. Each call opens and starts its
 * own connection. For any mqType other than "ActiveMQ" it returns null. When isEmbeddedServer is
 * true, the connection factory is created without user and password.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MQProcessorFactory {

    /**
     * Creates two non-transacted sessions on one connection, one AUTO_ACKNOWLEDGE and one
     * CLIENT_ACKNOWLEDGE, so a single consumer can serve both ack types. On a JMSException the
     * connection is closed and the error is rethrown as BusinessException.
     */
    public synchronized static Consummer generateConsumer(String mqType, String connUrl, String user, String password) throws BusinessException {
        Consummer consumer = null;
        if("ActiveMQ".equals(mqType)){
            Connection connection = null;
            try{
                ActiveMQConnectionFactory connectionFactory = null;
                if(MQHandler.isEmbeddedServer){
                    connectionFactory = new ActiveMQConnectionFactory(connUrl);
                }else{
                    connectionFactory = new ActiveMQConnectionFactory(connUrl, user, password);
                }
                connection = connectionFactory.createConnection();
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                Session manualAckSession = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
                consumer = new ActiveMQConsumer().setAutoAckSession(session).setManualAckSession(manualAckSession);
                return consumer;
            }catch(JMSException e){
                close(connection);
                throw new BusinessException(e);
            }

        }
        return consumer;
    }

    /**
     * Creates one auto-acknowledge session and a producer with no fixed destination, so that each
     * send can name its own queue or topic. Failures are handled the same way as in
     * generateConsumer.
     */
    public synchronized static Producer generateProducer(String mqType, String connUrl, String user, String password) throws BusinessException {
        Producer producer = null;
        if("ActiveMQ".equals(mqType)){
            Connection connection = null;
            try{
                ActiveMQConnectionFactory connectionFactory = null;
                if(MQHandler.isEmbeddedServer){
                    connectionFactory = new ActiveMQConnectionFactory(connUrl);
                }else{
                    connectionFactory = new ActiveMQConnectionFactory(connUrl, user, password);
                }
                connection = connectionFactory.createConnection();
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // 不绑定目的地的生产者，发送时指定队列或主题
                MessageProducer activemqProducer = session.createProducer(null);
                producer = new ActiveMQProducer().setSession(session).setRealProducer(activemqProducer);
                return producer;
            }catch(JMSException e){
                close(connection);
                throw new BusinessException(e);
            }

        }
        return producer;
    }

    /**
     * Accepts null, because the error may have occurred before the connection was created.
     */
    private static void close(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                // 已在抛出创建时的错误
            }
        }
    }
}
