/*
 * Carries a HashMap payload, which the ActiveMQ classes send as a JMS object message and rebuild
 * from any HashMap received.
 */
package com.rentedex.ctp.common.mq;

import java.util.HashMap;

public class MapMessage extends Message {
    private HashMap mapData;

    public MapMessage(HashMap data) {
        this.mapData = data;
    }

    public HashMap getMapData() {
        return mapData;
    }

    public void setMapData(HashMap mapData) {
        this.mapData = mapData;
    }
}
