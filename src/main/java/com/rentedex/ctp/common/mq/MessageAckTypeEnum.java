/*
 * AUTO_ACK selects the auto-acknowledge session, and any other value selects the
 * client-acknowledge session.
 */
package com.rentedex.ctp.common.mq;

public enum MessageAckTypeEnum {
    AUTO_ACK, MANUAL_ACK
}
