package com.rentedex.ctp.cluster.notification;

/**
 * 集群通知类型，作为通知消息的key
 */
public enum NotificationType {
    /**
     * 国际化资源新增或修改，内容为ResourceInfo
     */
    I18nResourceUpdate
}
