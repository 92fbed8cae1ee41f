/*
 * Publishes cluster notifications as text messages on the single TOPIC. The enum constant's name
 * becomes the message key and the payload is serialized to JSON with fastjson, so a receiver can
 * rebuild it from the key alone. One eager instance is shared. send never passes a
 * BusinessException on to its caller; it only logs it, so a failed publish leaves the local
 * operation unaffected.
 */
package com.rentedex.ctp.cluster.notification;

import com.alibaba.fastjson.JSON;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.mq.MQHandler;

import org.apache.commons.logging.Log;

/**
 * 集群通知：把通知发布到MQ主题TOPIC上，其他节点订阅该主题。
 * 消息为文本消息，key为通知类型名，文本为通知内容的JSON（不依赖Java序列化，接收方无需信任发送方的类）
 */
public class NotificationManager {
    private static final Log logger = CtpLogFactory.getLog(NotificationManager.class);

    /**
     * 集群通知的主题名
     */
    public static final String TOPIC = "ctp.cluster.notification";

    private static final NotificationManager instance = new NotificationManager();

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    /**
     * 发布通知；MQ未开启或发送失败时记录错误，不影响本节点的操作
     */
    public void send(NotificationType type, Object data) {
        try {
            // type.name() is used rather than toString(), so the key always equals the constant's
            // declared name.
            MQHandler.sendTopicTextMessage(TOPIC, type.name(), JSON.toJSONString(data));
        } catch (BusinessException e) {
            logger.error("集群通知发送失败：" + type + "，" + e.getMessage(), e);
        }
    }
}
