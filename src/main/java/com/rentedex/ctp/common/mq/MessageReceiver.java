/*
 * Callback for subscribers; MessageConsumeRunnable calls process once for each message.
 */
package com.rentedex.ctp.common.mq;

import java.util.List;

public interface MessageReceiver {
    void process(Message message);
    void processBatch(List<Message> messageList);
}
