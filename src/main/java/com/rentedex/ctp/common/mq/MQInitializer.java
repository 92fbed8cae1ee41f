/*
 * Starts MQHandler during system initialization, but only when mq.config.status is exactly "on".
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.constants.SystemProperties;

public class MQInitializer extends AbstractSystemInitializer {
    /**
     * Forces a negative order. A super value of 0 or more becomes -1, while a negative value such
     * as -5 is kept.
     */
    @Override
    public int getSortOrder() {
        return super.getSortOrder() >= 0 ? -1 : super.getSortOrder();
    }

    @Override
    public void initialize() {
        if("on".equals(SystemProperties.getInstance().getProperty("mq.config.status"))){
            MQHandler.initialize();
        }
    }
}
