/*
 * Message whose payload is one Serializable object, fixed at construction; the receiving side can
 * read it only if its class is trusted.
 */
package com.rentedex.ctp.common.mq;

import java.io.Serializable;

public class ObjectMessage extends Message {
    private Serializable object;

    public ObjectMessage(Serializable object) {
        this.object = object;
    }

    public Serializable getObject() {
        return object;
    }
}
