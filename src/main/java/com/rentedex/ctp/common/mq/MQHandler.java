/*
 * Static entry point for messaging. initialize starts an embedded ActiveMQ broker when the setup
 * points at a local ActiveMQ, then builds the shared producer and consumer through
 * MQProcessorFactory. It sets enabled only if both are built. The send helpers wrap text, map or
 * object payloads into Message objects routed by channel type, and the subscribe methods register
 * receivers. Every public send or subscribe throws BusinessException until enabled is true.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.activemq.broker.BrokerService;
import org.apache.commons.logging.Log;

public class MQHandler {
    private static final Log logger = CtpLogFactory.getLog(MQHandler.class);
    private static Producer producer;
    private static Consummer consumer;
    private static boolean enabled = false;
    /**
     * startMQServerIfNecessary clears this when no local broker is started. MQProcessorFactory
     * reads it to decide whether to pass user and password, so it must be settled before the
     * producer and consumer are built.
     */
    public static boolean isEmbeddedServer = true;

    /**
     * The broker is started first because the producer and consumer connect to it and depend on
     * isEmbeddedServer. A failed broker start is only logged, and producer and consumer setup
     * still runs. Only BusinessException is caught here.
     */
    static void initialize(){
        if(!startMQServerIfNecessary()){
            logger.error("****************** 启动嵌入式MQ出错，请检查！******************");
        }

        try {
            initProducer();
            initConsumer();
            enabled = true;
        } catch (BusinessException e) {
            logger.error("****************** 初始化MQ Consumer或Producer出错 ******************");
            logger.error(e.getLocalizedMessage(), e);
        }
    }

    public static void sendTopicTextMessage(String topic, String key, String text) throws BusinessException {
        sendTextMessage(ChannelTypeEnum.TOPIC, topic, key, text);
    }

    public static void sendQueueTextMessage(String queue, String key, String text) throws BusinessException {
        sendTextMessage(ChannelTypeEnum.QUEUE, queue, key, text);
    }

    public static void sendTopicMapMessage(String topic, String key, HashMap data) throws BusinessException {
        sendMapMessage(ChannelTypeEnum.TOPIC, topic, key, data);
    }

    public static void sendQueueMapMessage(String queue, String key, HashMap data) throws BusinessException {
        sendMapMessage(ChannelTypeEnum.QUEUE, queue, key, data);
    }

    public static void sendTopicObjectMessage(String topic, String key, Serializable object) throws BusinessException {
        sendObjectMessage(ChannelTypeEnum.TOPIC, topic, key, object);
    }

    public static void sendQueueObjectMessage(String queue, String key, Serializable object) throws BusinessException {
        sendObjectMessage(ChannelTypeEnum.QUEUE, queue, key, object);
    }

    /**
     * Checks enabled first, then sends to a queue for QUEUE and to a topic for any other channel
     * type.
     */
    public static void sendMessage(Message message) throws BusinessException {
        if(!enabled){
            throw new BusinessException("MQ相关组件未初始化，请检查是否开启");
        }
        if(message.getChannelTypeEnum().equals(ChannelTypeEnum.QUEUE)){
            producer.sendQueueMessage(message.getChannel(), message);
        }else{
            producer.sendTopicMessage(message.getChannel(), message);
        }
    }

    /**
     * 消费消息，使用自动ACK方式订阅
     */
    public static void subscribe(ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException {
        if(!enabled){
            throw new BusinessException("MQ相关组件未初始化，请检查是否开启");
        }
        consumer.subscribe(MessageAckTypeEnum.AUTO_ACK, channelTypeEnum, channel, receiver);
    }

    /**
     * 消费消息，按指定的ACK方式订阅
     * @param ackType 自动ACK或手动ACK
     */
    public static void subscribe(MessageAckTypeEnum ackType, ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException {
        if(!enabled){
            throw new BusinessException("MQ相关组件未初始化，请检查是否开启");
        }
        consumer.subscribe(ackType, channelTypeEnum, channel, receiver);
    }
    /**
     * All three helpers set channel type, channel and key the same way before passing the message
     * to sendMessage.
     */
    private static void sendTextMessage(ChannelTypeEnum channelTypeEnum, String channel, String key, String text) throws BusinessException {
        Message message = new TextMessage(text);
        message.setChannelTypeEnum(channelTypeEnum);
        message.setChannel(channel);
        message.setKey(key);
        sendMessage(message);
    }

    private static void sendMapMessage(ChannelTypeEnum channelTypeEnum, String channel, String key, HashMap data) throws BusinessException {
        Message message = new MapMessage(data);
        message.setChannelTypeEnum(channelTypeEnum);
        message.setChannel(channel);
        message.setKey(key);
        sendMessage(message);
    }

    private static void sendObjectMessage(ChannelTypeEnum channelTypeEnum, String channel, String key, Serializable object) throws BusinessException {
        Message message = new ObjectMessage(object);
        message.setChannelTypeEnum(channelTypeEnum);
        message.setChannel(channel);
        message.setKey(key);
        sendMessage(message);
    }

    /**
     * Returns true without starting anything when mq.config.type is not exactly "ActiveMQ" or the
     * connection string does not contain "localhost"; isEmbeddedServer is cleared in both cases.
     * Otherwise it starts a persistent broker with JMX off, listening on the configured connection
     * and storing data under ctp.base.folder plus "/activemq". Any failure is logged and returns
     * false.
     */
    private static boolean startMQServerIfNecessary(){
        if(!"ActiveMQ".equals(SystemProperties.getInstance().getProperty("mq.config.type"))){
            isEmbeddedServer = false;
            logger.info("非ActiveMQ 不启动本地嵌入式ActiveMQ");
            return true;
        }else if(!SystemProperties.getInstance().getProperty("mq.config.connection").contains("localhost")){
            isEmbeddedServer = false;
            logger.info("IP地址配置非localhost，不启动本地嵌入式ActiveMQ");
            return true;
        }
        logger.info("启动嵌入式ActiveMQ Server ......");
        try {
            BrokerService broker = new BrokerService();
            broker.addConnector(SystemProperties.getInstance().getProperty("mq.config.connection"));
            broker.setUseJmx(false);
            broker.setPersistent(true);
            String mqDataPath = SystemProperties.getInstance().getProperty("ctp.base.folder") + "/activemq"; //存储消息数据目录
            broker.getPersistenceAdapter().setDirectory(new File(mqDataPath));
            broker.start();
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            return false;
        }
        logger.info("启动嵌入式ActiveMQ Server 完成");
        return true;
    }

    private static void initConsumer() throws BusinessException {
        String mqType = SystemProperties.getInstance().getProperty("mq.config.type");
        String mqConnUrl = SystemProperties.getInstance().getProperty("mq.config.connection");
        // Wraps the trimmed configured URL in ActiveMQ's failover transport, with reconnect delays
        // growing from 1 to 30 seconds. A value X becomes
        // "failover:(X)?initialReconnectDelay=1000&maxReconnectDelay=30000".
        String connUrl = "failover:(" + mqConnUrl.trim() + ")?initialReconnectDelay=1000&maxReconnectDelay=30000";
        String user = SystemProperties.getInstance().getProperty("mq.config.user");
        String password = SystemProperties.getInstance().getProperty("mq.config.password");
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric value, and
        // the BusinessException catch in initialize does not handle it.
        int minThreadNum = Integer.parseInt(SystemProperties.getInstance().getProperty("mq.config.minThreadNum"));
        int maxThreadNum = Integer.parseInt(SystemProperties.getInstance().getProperty("mq.config.maxThreadNum"));
        consumer = MQProcessorFactory.generateConsumer(mqType, connUrl, user, password);
        // The work queue is fixed at 1000 tasks. With that many waiting and maxThreadNum threads
        // busy, further incoming messages are rejected.
        consumer.initThreadPoolExecutor(minThreadNum, maxThreadNum, 1000);
    }

    /**
     * Builds the same failover URL and credentials as initConsumer. initialize calls this method
     * before initConsumer.
     */
    private static void initProducer() throws BusinessException {
        String mqType = SystemProperties.getInstance().getProperty("mq.config.type");
        String mqConnUrl = SystemProperties.getInstance().getProperty("mq.config.connection");
        String connUrl = "failover:(" + mqConnUrl.trim() + ")?initialReconnectDelay=1000&maxReconnectDelay=30000";
        String user = SystemProperties.getInstance().getProperty("mq.config.user");
        String password = SystemProperties.getInstance().getProperty("mq.config.password");
        producer = MQProcessorFactory.generateProducer(mqType, connUrl, user, password);
    }
}
