/*
 * At start-up, copies the configured trusted package list into the ActiveMQ system property that
 * limits which classes may be deserialized from messages.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.constants.SystemProperties;

/**
 * ActiveMQ只反序列化信任包中的类（5.18起默认不含java.util），否则Map消息、对象消息被消费端丢弃。
 * 在MQInitializer之前把配置项mq.config.trustedPackages设为ActiveMQ的信任包系统属性；
 * 该系统属性已由启动参数给出时不覆盖
 */
public class MQTrustedPackagesInitializer extends AbstractSystemInitializer {
    private static final String SERIALIZABLE_PACKAGES = "org.apache.activemq.SERIALIZABLE_PACKAGES";

    /**
     * 先于MQInitializer（-1）
     */
    @Override
    public int getSortOrder() {
        return -2;
    }

    @Override
    public void initialize() {
        String packages = SystemProperties.getInstance().getProperty("mq.config.trustedPackages");
        // Nothing is set when the config key is absent. A value already present, e.g. from a -D
        // option, wins over the config file, and an empty configured string is still copied.
        if (packages != null && System.getProperty(SERIALIZABLE_PACKAGES) == null) {
            System.setProperty(SERIALIZABLE_PACKAGES, packages);
        }
    }
}
