/*
 * Runs one message on a pool thread by passing it, possibly null, to the receiver's process
 * method.
 */
package com.rentedex.ctp.common.mq;

public class MessageConsumeRunnable implements Runnable {
    private MessageReceiver messageReceiver;
    private Message message;

    public MessageConsumeRunnable(MessageReceiver messageReceiver, Message message) {
        this.messageReceiver = messageReceiver;
        this.message = message;
    }

    @Override
    public void run() {
        messageReceiver.process(message);
    }
}
