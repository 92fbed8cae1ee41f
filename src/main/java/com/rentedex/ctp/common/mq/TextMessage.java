/*
 * Message whose payload is a single string, set once in the constructor.
 */
package com.rentedex.ctp.common.mq;

public class TextMessage extends Message {
    private String text;

    public TextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
